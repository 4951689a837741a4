/*
 * Shows and controls a curtain motor attached to a device. On start it fetches the device status
 * to learn the reverse flag. It then queries open_pct and maps it onto the curtain drawing, two
 * complementary seek bars and a percentage label. Pushed G_DEVICECHANGE messages from
 * NotifyService update the same views. User input goes out through sendControlCommand: moving
 * either seek bar sends open_pct, the nav view's first three items send motor_direction, and a
 * fourth item opens the timer screen. The reverse flag is used by the mappings in both directions,
 * and the settings screen's result can replace it.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.DoorCurtainView;
import com.welnetra.common.widget.NavView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.seek.widget.SeekEvent;
import app.seek.widget.SeekListener;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

public class DoorCurtainActivity  extends BaseActivity implements SeekListener, NavView.CheckedChangeListener, DoorCurtainView.OffsetListener {

    /**
     * Held in a field so the listener object registered in initData is the very one unregistered
     * in onDestroy; writing the method reference twice may give two distinct objects.
     */
    private final NotifyService.NotifyListener notifyListener = this::handleDeviceMessage;
    public DeviceBean device;
    public Map<String,Object> deviceItem;
    public CommonNavBar navBar;
    public DoorCurtainView curtainView;
    public IndicatorSeekBar seekBar1, seekBar2;
    public NavView infoNavView;
    /**
     * Curtain offset from 0 to 1, last derived from seekBar1 in onSeekBarUpdate.
     */
    public float offset;
    /**
     * Last open_pct applied from a pushed message; only applyDeviceStatus sets it, so a value
     * shown by queryOpenPct is not counted as seen.
     */
    public String lastOpenPct;
    /**
     * True when the status query reports reverse as "0"; it stays false until that reply arrives,
     * and onActivityResult may replace it.
     */
    public boolean reverse; //是否正向使用
    @Override
    public int getLayoutId() {
        return R.layout.activity_door_curtain;
    }

    @Override
    public void initData() {
        // initView must have run first, since loadDeviceStatus reads device and navBar.
        loadDeviceStatus();
        BaseContext.instance.registerListener(notifyListener);
    }

    public final void loadDeviceStatus(){
        // View.post runs showLoading later on the UI thread.
        navBar.post(this::showLoading);
        // Only the status reply starts the open_pct query, so reverse is set before any position
        // is mapped.
        ApiClient2.getInstance().queryDeviceStatus("DoorCurtainActivity", device.getChildDeviceId(), response -> {
            requestReverseState(response);
        });
    }

    private void requestReverseState(final ApiResponse response){
        ApiClient2.getInstance().checkResult(response, status -> handleReverseResult(response, status));
    }

    private void handleReverseResult(final ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if(status == ResultCodes.ResultStatus.SUCCESS){
            Map map = response.getResultMap();
            // For example, reverse "0" gives true, while "1" or a missing key gives false.
            reverse = "0".equals(MapUtils.getString(map, "reverse"));
            queryOpenPct();
        }else {
            showToast(status.getMessage());
        }
    }

    public void queryOpenPct() {
        showLoading();
        // The query names the child device id but is sent to the device's camera id.
        String command = CommandBuilder.buildQueryCommand(device.getChildDeviceId(), Arrays.asList("open_pct"));
        ApiClient2.getInstance().sendCommand("DoorCurtainActivity", device.getCameraId(), command, response -> {
                requestOpenPct(response);
        });
    }

    private void requestOpenPct(final ApiResponse response){
        ApiClient2.getInstance().checkResult(response, status -> handleOpenPctResult(response, status));
    }

    private void  handleOpenPctResult(final ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if(status == ResultCodes.ResultStatus.SUCCESS){
            Map map = response.getResultMap();
            String openPct = MapUtils.getString(map, "open_pct");
            // An empty or missing open_pct leaves every view unchanged.
            if (!TextUtils.isEmpty(openPct)) {
                // Example: open_pct 30 with reverse false gives label 70%, offset 0.3, seekBar1 30
                // and seekBar2 70; with reverse true it gives label 30%, offset 0.7, seekBar1 70
                // and seekBar2 30. The two bars always sum to 100.
                viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, reverse ? openPct : String.valueOf(100 - Integer.valueOf(openPct)))+"%");
                curtainView.setOffSet((reverse ? 100-Float.valueOf(openPct): Float.valueOf(openPct))/100);
                seekBar1.setProgress(reverse ? 100 - Float.valueOf(openPct): Float.valueOf(openPct));
                seekBar2.setProgress(reverse? Float.valueOf(openPct): 100 - Float.valueOf(openPct));
            }
        }else {
            ToastUtils.showError(status.getMessage());
        }

    }

    @Override
    public void initView() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_icon_setup, (String) deviceItem.get("device_name"));
        navBar.setOnNavBarClick(this::onNavBarClick);
        curtainView = viewFinder.getView(R.id.door_curtain);
        curtainView.setListener(this);
        seekBar1 = viewFinder.getView(R.id.thumb_seekBar_1);
        seekBar2 = viewFinder.getView(R.id.thumb_seekBar_2);
        seekBar1.setOnSeekChangeListener(this);
        seekBar2.setOnSeekChangeListener(this);
        infoNavView = viewFinder.getView(R.id.device_info_ctrl_bar);
        infoNavView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onOffsetChanged(float offset) {
    }

    /**
     * Both bars call this, but the value sent always comes from seekBar1, converted back through
     * reverse. seekBar1 at 70 sends 70, or 30 when reverse is true, undoing the mapping in
     * handleOpenPctResult. Position 0 is the nav view item updated on success.
     */
    @Override
    public void onSeekChanged(IndicatorSeekBar seekBar) {
        sendControlCommand(0, "open_pct", String.valueOf(reverse? (100 - seekBar1.getProgress()) : seekBar1.getProgress()));
    }

    @Override
    public void onSeekStopTracking(IndicatorSeekBar seekBar) {

    }
    @Override
    public void onCheckedChanged(int radioId, boolean isChecked) {
        // Item 0 sends down and item 2 sends up, swapped when reverse is true; ids outside 0 to 3
        // are ignored.
        if(radioId == 0){
            sendControlCommand(radioId,"motor_direction", reverse ? "up" : "down");
        }else  if(1 == radioId){
            sendControlCommand(radioId,"motor_direction", "stop");
        }else if(2 == radioId){
            sendControlCommand(radioId,"motor_direction", reverse ? "down" : "up");
        }else if(3 == radioId){
            Intent intent = new Intent(DoorCurtainActivity.this, TimingActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("USE_PERMISSION_INDEX", reverse);     //使用正反设备标识
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Keeps the bars complementary by setting the other bar to 100 minus the moved one, then
     * redraws from seekBar1. For example, seekBar2 dragged to 40 gives seekBar1 60, offset 0.6 and
     * label 40%. The label ignores reverse yet agrees with handleOpenPctResult, where seekBar1
     * already holds the reversed value.
     */
    @Override
    public void onSeekBarUpdate(SeekEvent seekEvent) {
        if(seekBar1 == seekEvent.seekBar){
            seekBar2.setProgress(100 - seekEvent.progress);
        }else {
            seekBar1.setProgress(100 - seekEvent.progress);
        }
        offset = seekBar1.getProgress() / 100f;
        curtainView.setOffSet(offset);
        viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, String.valueOf(100 - seekBar1.getProgress()))+"%");
    }
    /**
     * Sends one key/value pair for the child device through the device's camera id; position is
     * the nav view item updated on success.
     */
    public void sendControlCommand(final int position, String kye, final String value){
        showLoading();
        // Keys pair with values in order: device_id with the child device id, then the given key
        // with value.
        String command = CommandBuilder.buildSetStatusCommand("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", kye}, device.getChildDeviceId(), value);
        ApiClient2.getInstance().sendDeviceControl("DoorCurtainActivity", device.getCameraId(), command, response -> {
                requestSetStatus(position, value, response);
        });
    }

    private void requestSetStatus(int position, String value, final ApiResponse response){
        ApiClient2.getInstance().checkResult(response, status -> handleSetResult(position, value, status));
    }

    private void handleSetResult(int position, String value, ResultCodes.ResultStatus status){
        dismissLoading();
        if(status == ResultCodes.ResultStatus.SUCCESS){
            // The item is checked only when value is "1"; no motor_direction value is, so for
            // those a success passes false.
            infoNavView.setCheck(position, "1".equals(value));
        }else {
            ToastUtils.showError(status.getMessage());
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action){
        if(action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if(action == CommonNavBar.NavAction.RIGHT_FIRST){
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("USE_PERMISSION_INDEX", reverse);     //使用正反设备标识
            // Request code 100 is matched in onActivityResult to read the reverse flag back.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK){ return; }
        // A missing extra counts as true. The views already shown are not remapped here; the new
        // flag applies from the next reply, push or seek.
        if(requestCode == 100){ reverse = data.getBooleanExtra("USE_PERMISSION_INDEX",true); }
    }

    /**
     * Pushed values go through the same mapping as handleOpenPctResult; a repeat of the last
     * pushed value is dropped before any view changes.
     */
    public final void applyDeviceStatus(Map<String,Object> data) {
        final String openPct = (String) data.get("open_pct");
        if (!TextUtils.isEmpty(openPct) ){
            if (openPct.equals(lastOpenPct)) return;
            lastOpenPct = openPct;
            curtainView.setOffSet((reverse ? 100 - Float.valueOf(openPct) : Float.valueOf(openPct))/100);
            viewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, reverse ? openPct : String.valueOf(100 - Integer.valueOf(openPct)))+"%");
            seekBar1.setProgress(reverse? 100 - Float.valueOf(openPct): Float.valueOf(openPct));
            seekBar2.setProgress(reverse? Float.valueOf(openPct): 100 - Float.valueOf(openPct));
        }
    }

    /**
     * A message that fails to parse, has another type, or carries an empty or missing data map
     * changes nothing.
     */
    public final void handleDeviceMessage(String msg) {
        Logger.info("DoorCurtainActivity", "msg: " + msg);
        try {
            Map map = JsonUtils.parseMap(msg);
            final Object type = map.get("type");
            if ("G_DEVICECHANGE".equals(type)) {
                Map data = (Map) map.get("data");
                if (data != null && !data.isEmpty()) {
                    applyDeviceStatus(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
