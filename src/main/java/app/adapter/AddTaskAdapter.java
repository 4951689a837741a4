/*
 * Shows one row per device map with its icon and name, and turns a tap on the row's add button
 * into a launch of the subtask screen. The device's type, icon, name and id are read from the map
 * at bind time. They travel as intent extras under the same keys they had in the map, together
 * with the addTask string given to the constructor.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubtaskActivity;

import app.device.util.ImageLoader;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class AddTaskAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    /**
     * Passed on unchanged as the "addTask" extra of every subtask launch.
     */
    public String addTask;

    public AddTaskAdapter(Activity activity,String addTask) {
        super(activity, R.layout.add_task_item);
        this.activity = activity;
        this.addTask = addTask;
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> data, int position) {
        String deviceName = MapUtils.getString(data, "device_name");
        String deviceType = MapUtils.getString(data, "device_type");
        String deviceId = MapUtils.getString(data, "device_id");
        String deviceImage = MapUtils.getString(data, "icon");

        ImageView imageView = holder.getView(R.id.iv_icon);
        ImageLoader.loadNewsPic(imageView, deviceImage);

        holder.setText(R.id.tv_device_name, deviceName);

        holder.setOnClickListener(R.id.add_item, v -> openSubtaskPage(deviceType, deviceImage, deviceName, deviceId, v));
    }

    private void openSubtaskPage(String deviceType, String deviceImage, String deviceName, String deviceId, View v) {
        // The intent is built with the inherited context but started through the activity field.
        Intent intent = new Intent(context, AddSubtaskActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("icon", deviceImage);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("addTask", addTask);
        activity.startActivity(intent);
    }

}
