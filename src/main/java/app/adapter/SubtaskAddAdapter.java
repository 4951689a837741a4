/*
 * Lists the actions a device offers and, when one is tapped, collects a value for it and hands it
 * to the screen that builds the task. A tap reads the row's range fields and either opens a
 * seek-bar dialog, opens a wheel picker, or submits at once. Each path ends in startEditActivity,
 * which packs the action, the device details given to the constructor and any chosen value into a
 * Bundle. It then starts the activity picked by addType and finishes the current one. The value
 * field holds the last chosen value as text.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.ui.activity.SceneSwitchTaskActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.model.DeviceModel;
import app.dialog.HolderAlertDialog;
import app.dialog.WheelSelectDialog;
import app.device.util.ThrottleGate;

import java.util.Map;

public class SubtaskAddAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    public String icon, deviceType, addType, deviceId, value,deviceName,id,subId;
    public Boolean edit;
    public int position;
    public Bundle bundle = new Bundle();

    public SubtaskAddAdapter(Activity activity, String icon, String deviceId, String deviceType, String addType, String deviceName, Boolean edit, int position, String id,String subId) {
        super(activity, R.layout.add_subtask_item);
        this.activity = activity;
        this.icon = icon;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.addType = addType;
        this.deviceName = deviceName;
        this.edit = edit;
        this.position = position;
        this.id = id;
        this.subId = subId;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> mapData, int position) {
        // Each row map supplies the action's id, label and command, plus an optional unit and
        // numeric range (min, max, sep), all read as strings.
        String directionId = MapUtils.getString(mapData, "direction_id");
        String brief = MapUtils.getString(mapData, "brief");
        String command = MapUtils.getString(mapData, "command");
        String unit = MapUtils.getString(mapData, "unit");
        String min = MapUtils.getString(mapData, "min");
        String max = MapUtils.getString(mapData, "max");
        String sep = MapUtils.getString(mapData, "sep");
        helper.setText(R.id.tv_device_name,brief);
        helper.setOnClickListener(R.id.add_item, v -> submitValue(max, directionId, brief, command, min, sep, unit, v));
    }

    private void submitValue(String max, String directionId, String brief, String command, String min, String sep, String unit, View v) {
        // When ThrottleGate.passThrottle(800) returns true the tap is dropped.
        if (ThrottleGate.passThrottle(800)) return;
        // 灯具且有取值范围时用滑动条，其他有范围的用滚轮选择，否则直接提交
        if ((DeviceModel.isLamp(DeviceModel.getDeveiceType(deviceType)) || DeviceModel.isLight(DeviceModel.getDeveiceType(deviceType)))
                && !TextUtils.isEmpty(max) && (0 != Float.valueOf(max))) {
            // Float.valueOf throws NumberFormatException on non-numeric text, so once max is
            // non-empty and nonzero, min and sep must parse too.
            showSeekDialog(deviceType, directionId, brief, command, Float.valueOf(min), Float.valueOf(max), Float.valueOf(sep), unit);
        } else if (!TextUtils.isEmpty(max) && Float.valueOf(max) != 0) {
            // Example: max "100", min "0", sep "1" on a device that is neither lamp nor light goes
            // to showPicker with 0, 100 and 1.
            showPicker(deviceType, directionId, brief, command, Float.valueOf(min), Float.valueOf(max), Float.valueOf(sep), unit);
        } else {
            // A blank or zero max means no range, so the action is sent with an empty value and no
            // unit, which startEditActivity leaves out of the bundle.
            startEditActivity(deviceType, directionId, brief, command, "",  null);
        }
    }

    private void confirmSeekValue(HolderAlertDialog dialog, String deviceType, String directionId, String brief, String command, String unit, View view) {
        dialog.dismissDialog();
        // The seek bar's progress, bounded by the min and max set on the dialog, becomes the value
        // text.
        value = String. valueOf(((IndicatorSeekBar) dialog.getView(R.id.seek_bar)).getProgress());
        startEditActivity(deviceType, directionId, brief, command, value,  unit);
    }

    public final void showSeekDialog(String deviceType, String directionId, String brief, String command, float min, float max, float sep, String unit) {
        HolderAlertDialog alertDialog = new HolderAlertDialog(activity, R.layout.dialog_seekbar_layout);
        // The title starts at 0 whatever min is, and is rewritten with the current progress while
        // the user drags.
        alertDialog.setText(R.id.tv_title, brief + ":" + 0 + unit);
        ((IndicatorSeekBar) alertDialog.getView(R.id.seek_bar)).setMax(max);
        ((IndicatorSeekBar) alertDialog.getView(R.id.seek_bar)).setMin(min);

        alertDialog.setOnClick(R.id.btn_canlce, v -> alertDialog.dismissDialog());
        alertDialog.setOnClick(R.id.btn_done, v -> confirmSeekValue(alertDialog, deviceType, directionId, brief, command, unit, v));
        alertDialog.show();
        ((IndicatorSeekBar) alertDialog.getView(R.id.seek_bar)).setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                alertDialog.setText(R.id.tv_title, brief + ":" + seekParams.progress + unit);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    private void onPickedValue(String deviceType, String directionId, String brief, String command, String unit, int position, String data) {
        // The label text the picker reports becomes the value.
        value = String.valueOf(data);
        startEditActivity(deviceType, directionId, brief, command, value, unit);
    }

    public final void showPicker(String deviceType, String directionId, String brief, String command, float min, float max, float sep, String unit) {
        WheelSelectDialog dialog = new WheelSelectDialog(activity);
        dialog.setTitle(brief);
        dialog.setUnit(unit);
        dialog.setNumStyle(min, max, sep);
        dialog.setListener((position, label) -> onPickedValue(deviceType, directionId, brief, command, unit, position, label));
        dialog.show();
    }

    public final void startEditActivity(String deviceType, String directionId, String brief, String command, String value, String unit) {
        // bundle is a field, so a key skipped on this call keeps whatever an earlier call on this
        // adapter stored.
        bundle.putString("device_type", deviceType);
        bundle.putString("direction_id", directionId);
        bundle.putString("brief", brief);
        bundle.putString("command", command);
        bundle.putString("icon",icon);
        bundle.putString("id",id);
        bundle.putString("sub_id",subId);
        bundle.putString("device_id", deviceId);
        bundle.putString("device_name",deviceName);
        // position is the one given to the constructor, sent as text, not the index of the tapped
        // row.
        bundle.putString("position", position + "");
        bundle.putBoolean("edit", edit);

        if (!TextUtils.isEmpty(value))
            bundle.putString("value", value);
        if (!TextUtils.isEmpty(unit))
            bundle.putString("unit", unit);
        Intent intent = new Intent();
        // addType must be non-null, since the first three checks call equals on it; a value
        // matching none of the four leaves the intent with no target class.
        if (addType.equals("addTimer")) {
            intent.setClass(context, AddTimeTaskActivity.class);
        } else  if (addType.equals("addOneKey")) {
            intent.setClass(context, OneClickExecutionActivity.class);
        }  else  if (addType.equals("addCondition")){
            intent.setClass(context, IntelligentLinkageActivity.class);
        }else  if ("smart".equals(addType)){
            intent.setClass(context, SceneSwitchTaskActivity.class);
        }
        intent.putExtra("addTask", bundle);
        activity.startActivity(intent);
        // Finishing the current activity means pressing back from the task screen does not return
        // to this selection screen.
        activity.finish();
    }

}
