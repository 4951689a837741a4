/*
 * Lists devices with their room (group) for editing. Tapping a row flips the is_selected flag in
 * the item map itself and rebinds the list. Picking an unselected device that already belongs to a
 * room first asks for confirmation naming that room. Confirmed device ids are kept in selectedIds,
 * so the same device is not asked about again.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.device.util.ImageLoader;
import app.device.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

public class RoomEditAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public List<String> selectedIds;

    public RoomEditAdapter(Context context) {
        super(context,R.layout.rv_room_edit_item_view);
        this.context = context;
        selectedIds = new ArrayList<>();
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        // is_selected must be a Boolean and group_id an Integer; a missing value throws
        // NullPointerException on unboxing.
        final boolean isSelected = (boolean) item.get("is_selected");
        final int id = (int) item.get("group_id");
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.room_icon), (String) item.get("pic"));
        helper.setText(R.id.device_name, (String) item.get("device_name"));
        helper.setText(R.id.room_name, (String) item.get("group_name"));
        helper.setVisible(R.id.room_selected, isSelected);

        helper.getItemView().setOnClickListener(v -> onRoomClick(id, item, isSelected, v));
    }

    private void onRoomClick(int id, final Map<String, Object> item, final boolean isSelected, View v) {
        // The dialog is skipped for group 0, for a device already confirmed, and when deselecting.
        // For example, an unselected device in group 5 that is not yet confirmed gets the dialog.
        if (id == 0 || selectedIds.contains(item.get("device_id")) || isSelected){
            item.put("is_selected",!isSelected);
            notifyDataSetChanged();
        }else {
            DialogHelper.getInstance().showConfirm((Activity) context,
                    context.getResources().getString(R.string.edit_room_tips,item.get("group_name")),
                    context.getResources().getString(R.string.setting_sign_out_cancel),
                    context.getResources().getString(R.string.setting_sign_out_sure),
                    false, result -> {
                        if (result == DialogHelper.DialogResult.RIGHT){
                            item.put("is_selected",!isSelected);
                            selectedIds.add((String) item.get("device_id"));
                            notifyDataSetChanged();
                        }
                    });
        }
    }

}
