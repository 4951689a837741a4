/*
 * County entry for a multi-type list. getItemType returns itemType, which the constructors can
 * set, so the same class can back rows of different types. title and children are set in code,
 * while areaId and countyName come from the "areaid" and "countyname" JSON keys.
 */
package app.device.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.frame.common.annotation.JsonField;

import java.util.List;

public class CountyBean implements MultiItemEntity {

    /**
     * The default of 2 applies with the no-argument constructor; the other constructors replace
     * it.
     */
    public int itemType = 2;
    public String title;
    @JsonField("areaid")
    public int areaId;
    @JsonField("countyname")
    public String countyName;
    /**
     * Nested counties of the same class, which allows a tree of entries.
     */
    public List<CountyBean> children;

    public CountyBean() {
    }

   public int getAreaId(){
       return areaId;
   }

    public String getCountyName() {
        return countyName;
    }

    public List<CountyBean> getChildren() {
        return children;
    }

    public String getTitle() {
        return this.title;
    }

    public void setChildren(List<CountyBean> children) {
        this.children = children;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    @Override
    public int getItemType() {
        return itemType;
    }


   public CountyBean(int itemType) {
        this.itemType = itemType;
    }

    public CountyBean(int itemType, String title) {
        this.itemType = itemType;
        this.title = title;
    }
}
