/*
 * Single-choice list of device types: each row shows the name resource for its device_type and a
 * check image only at selectedPosition, and tapping a row's layout moves the selection there.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import app.device.model.DeviceModel;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class GatewayDeviceSelectAdapter extends BaseAdapter2<Map<String,Object>> {

    /**
     * Starts at 0, so the first row is marked before any tap; it is not checked against the list
     * size.
     */
    public int selectedPosition = 0;

    public GatewayDeviceSelectAdapter(Context context) {
        super(context, R.layout.item_gateway_device_select);
    }

    @Override
    public void convert(ViewHelper holder, Map<String,Object> data, int position) {
        DeviceModel deviceType = DeviceModel.getDeveiceType((String)data.get("device_type"));
        // An unrecognised device_type empties the name view rather than show a reused row's text.
        if(deviceType != null){
            holder.setTextRes(R.id.tv_device_name,deviceType.getDeviceName());
        } else {
            holder.setText(R.id.tv_device_name, "");
        }
        holder.setVisible(R.id.iv_select_image, selectedPosition == position);
        holder.setOnClickListener(R.id.alarm_close_lay, v -> selectItem(position, v));
    }

    private void selectItem(int position, View v) {
        selectedPosition = position;
        // Redraws every row so the previously selected row loses its check as well.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
