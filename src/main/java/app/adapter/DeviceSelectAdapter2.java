/*
 * Lists devices by their "name" entry with the check box hidden on every row. A tap on any row's
 * layout opens AddLockFirstActivity. The target is the same for each row and no item data goes
 * with it.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddLockFirstActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;

import java.util.Map;

/**
 * Entity : 选择设备
 */
public class DeviceSelectAdapter2 extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;

    public DeviceSelectAdapter2(Activity activity) {
        super(activity,R.layout.item_select_device);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> map, int position) {
        String devicesName = MapUtils.getString(map, "name");
        TextView checkDevice = helper.getView(R.id.tv_device_name);
        checkDevice.setText(devicesName);
        // This list keeps no selection state, so the box is hidden unconditionally rather than
        // toggled.
        helper.setVisible(R.id.cb_iv,false);
        helper.setOnClickListener(R.id.alarm_close_lay, v -> onAddClick(v));
    }

    private void onAddClick(View v) {
        Navigator.startActivity(activity, AddLockFirstActivity.class, false);
    }

}
