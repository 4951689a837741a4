/*
 * Lists DeviceBean cameras with a name, a type icon and a select mark. Selection lives in each
 * bean's own flag. A tap toggles that flag and rebinds all rows, so any number of rows can be
 * selected, and callers read the choice from the beans.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;

import com.welnetra.common.R;

import app.device.model.DeviceBean;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

public class SceneCameraAdapter extends BaseAdapter2<DeviceBean> {

    public Context context;
    public SparseBooleanArray selectedItems;

    public SceneCameraAdapter(Context context) {
        super(context,R.layout.scene_camera_item_view);
        this.context = context;
        this.selectedItems = new SparseBooleanArray();
    }


    @Override
    public void convert(ViewHelper helper, DeviceBean item, int position) {
        helper.setText(R.id.device_name, item.getCameraName());
        helper.setImageResource(R.id.DeviceType_ItemImage, item.getDeviceType().getListIcon());
        if (item.isSelected()) {
            helper.setImageResource(R.id.iv_device_select, R.drawable.equipment_icon_select);
        } else {
            helper.setImageResource(R.id.iv_device_select, R.drawable.equipment_icon_unselected);
        }
        helper.itemView.setOnClickListener(v ->
            onSelected(item, v)
        );
    }

    private void onSelected(DeviceBean item, View v) {
        // Flips only the tapped bean; other beans keep their state.
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }
}
