/*
 * Lists maps as either selectable entries or headings, with no fixed layout; the ItemTypeProvider
 * picks each row's type. Type 2 rows show name, are checked when their id equals selectedId, and
 * report taps to OnItemSelectListener. Every other type is a heading that shows name.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class DeviceSelectAdapter3 extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    /**
     * Compared as text with each entry's id. setSelectedId rebinds all rows, so the check moves to
     * the new entry.
     */
    public String selectedId = "0";
    public OnItemSelectListener listener;

    public DeviceSelectAdapter3(Context context, ItemTypeProvider itemTypeProvider) {
        super(context, null, itemTypeProvider);
        this.context = context;
    }

    private void onItemClick(Map<String, Object> item, int position, View v) {
        // Called with no null check, so the listener must be set before any type-2 row is tapped.
        listener.onItemSelect(item, position);
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        int type = mItemTypeProvider.getItemType(helper.getPosition(), item);
        if (type == 2){
            helper.setText(R.id.class_name,MapUtils.getString(item, "name"));
            helper.setChecked(R.id.class_name,selectedId.equals(MapUtils.getString(item, "id")));
            helper.setOnClickListener(R.id.class_name, (v) -> onItemClick(item, position, v));
        }else {
            helper.setText(R.id.title,MapUtils.getString(item, "name"));
        }
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener{
        void onItemSelect(Map<String, Object> item, int position);
    }

}
