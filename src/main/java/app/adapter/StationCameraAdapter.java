/*
 * Lists base-station cameras with a name, a connection state and a battery level. Clicks and long
 * clicks forward the view and the current position to the listener given at construction, if it is
 * not null.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class StationCameraAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnItemClickListener listener;
    public Activity activity;

    public StationCameraAdapter(Activity act, OnItemClickListener listener) {
        super(act, R.layout.adapter_station_camera_list_item);
        this.activity = act;
        this.listener = listener;
    }

    @Override
    public void convert(ViewHelper helper,  Map<String, Object> item, int position) {
        TextView deviceName, state;
        ProgressBar battery;
        RelativeLayout itemLayout;
        deviceName = helper.getView(R.id.station_camera_name_tv);
        state = helper.getView(R.id.station_camera_state_tv);
        itemLayout = helper.getView(R.id.camera_list_item);
        // "3" means sleeping and "0" offline, both grey; any other value, including a missing one,
        // shows online in the primary colour.
        if ("3".equals(MapUtils.getString(item,"beat_status"))) {
            state.setText(R.string.device_sleep);
            state.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        } else if("0".equals(MapUtils.getString(item,"beat_status"))){
            state.setText(R.string.camera_offline);
            state.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        }else {
            state.setText(R.string.camera_online);
            state.setTextColor(activity.getResources().getColor(R.color.default_colorPrimary));
        }

        battery = helper.getView(R.id.pgb_electricity);
        final String electricity = MapUtils.getString(item, "electricity_value");
        // The empty and "null" checks come first, so parsing is skipped for them. Example: "",
        // "null" or "120" gives 100 and "45" gives 45. Non-numeric text throws
        // NumberFormatException.
        if (TextUtils.isEmpty(electricity) || electricity.equals("null") || Integer.parseInt(electricity) > 100) {
            battery.setProgress(100);
        } else {
            battery.setProgress(Integer.parseInt(electricity));
        }

        deviceName.setText(MapUtils.getString(item, "name"));

        // The position is read from the helper at click time, not captured at bind time.
        itemLayout.setOnClickListener(v -> onClick(helper, v));
        itemLayout.setOnLongClickListener(v -> onLongClick(helper, v));
    }

    private void onClick(ViewHelper helper, View v) {
        if (listener != null) {
            listener.onItemClick(v, helper.getPosition());
        }
    }

    private boolean onLongClick(ViewHelper helper, View v) {
        if (listener != null) {
            listener.onItemLongClick(v, helper.getPosition());
        }
        // The long press is consumed even when no listener is set.
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
