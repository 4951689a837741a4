/*
 * Lists devices that can act as a task condition, and tapping a row's add control opens
 * AddSubconditionActivity for that device. Each bind reads the row's device id, type, icon and
 * name once and captures them in a click lambda. The condition list given at construction is sent
 * along with every launch.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubconditionActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.util.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class ConditionDeviceAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    /**
     * The list is sent as an Intent extra, so the launched screen gets its own copy of the
     * contents as they were at the moment of the tap.
     */
    public final ArrayList<Map<String, Object>> conditionlist;

    public ConditionDeviceAdapter(Activity context, ArrayList<Map<String, Object>> condition_list) {
        super(context, R.layout.add_task_item);
        activity = context;
        conditionlist = condition_list;
    }

    private void navigateToSubcondition(String deviceId, String deviceType, String icon, String deviceName, View v) {
        // The intent is built with the inherited context, but the launch goes through the activity
        // field.
        Intent intent = new Intent(context, AddSubconditionActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("icon", icon);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("conditionlist", conditionlist);
        activity.startActivity(intent);
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        String deviceId = MapUtils.getString(data, "device_id");
        String deviceType = MapUtils.getString(data, "device_type");
        String icon = MapUtils.getString(data, "icon");
        // These values are captured by the lambda below, so a tap launches with the data of the
        // row that this view was last bound to.
        ImageLoader.loadNewsPic((ImageView) helper.getView(R.id.iv_icon), icon);

        String deviceName = MapUtils.getString(data, "device_name");
        helper.setText(R.id.tv_device_name, deviceName);
        helper.setOnClickListener(R.id.add_item,
                v -> navigateToSubcondition(deviceId, deviceType, icon, deviceName, v));

    }
}
