/*
 * Holds one row of display data for a multi-type list: text, image and count fields with getters
 * and setters. The view type is fixed when the item is built, and the adapter reads it through
 * getItemType to choose a layout.
 */
package app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AttentionItem implements MultiItemEntity {
    public String title;
    public String subtitle;
    public String nickname;
    public String avatar;
    public String label;
    /**
     * Stays 0 if setCount is never called.
     */
    public int count;
    public String tag;
    /**
     * Set only by the constructor. There is no setter, so an item keeps its type for life.
     */
    public int itemType;
    public String desc;
    public String icon;

    public AttentionItem(int type) {
        itemType = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * nickname has no getter; it is read through the public field.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
