/*
 * Shows each device group's name and device count. Tapping a group appends the mac_id of each of
 * its sub_devices to selectedMacIds. A long press reports the holder's position to the
 * RecyclerItemListener, if one is set.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.listener.RecyclerItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupingAdapter extends BaseAdapter2<Map<String, Object>> {
    public Context context;
    public RecyclerItemListener listener;
    /**
     * IDs accumulate across taps and are not cleared in this class, so tapping the same group
     * twice adds its IDs twice.
     */
    public  ArrayList selectedMacIds = new ArrayList();

    public GroupingAdapter(Context context) {
        super(context, R.layout.item_grouping_management);
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> map, int position) {
        String location = MapUtils.getString(map, "group_name");
        String num = MapUtils.getString(map, "device_count");
        MapUtils.getString(map, "group_id");
        MapUtils.getString(map, "icon");
        List devices = MapUtils.getList(map, "sub_devices");
        holder.setText(R.id.tv_location, location);
        // The count is followed by a fixed literal suffix rather than a string resource.
        holder.setText(R.id.tv_device_num, num+"台设备");

        holder.setOnClickListener(R.id.rl_device, view -> collectMacIds(devices, view));
        holder.setOnLongClickListener(R.id.rl_device, view -> onGroupLongClick( holder, view));

    }

    private void collectMacIds(List devices, View view) {

        for (int i = 0; i < devices.size(); i++) {
            // Each sub_device must be a Map whose mac_id is a String or null; any other type
            // throws ClassCastException.
            String macId = (String) ((Map) devices.get(i)).get("mac_id");
            selectedMacIds.add(macId);
        }
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    private boolean onGroupLongClick(ViewHelper holder, View v) {
        if (listener != null) {
            // The holder's position is read when the long press happens, not when the row was
            // bound.
            listener.onItemLongClick(v, holder.getPosition());
        }
        // Returning true consumes the long press, so the click handler does not also run when
        // the finger lifts.
        return true;
    }

}
