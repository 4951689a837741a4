/*
 * Controls a clothes hanger device by sending motor, light and timed drying or disinfection
 * commands through ApiClient2. It mirrors device state on a NavView of four buttons and a
 * CountDownView with three timers. State arrives two ways: from the three queries in onResume
 * (light, countdown task list and online status), and from pushed DEVICECHANGE messages while the
 * listener registered in initData is in place. Each command shows the loading indicator, and its
 * result handler dismisses it. Starting a timer stores the task id the device returns under the
 * mode's key, and cancelling reads that id back to build the cancel command.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import app.dialog.WheelSelectDialog;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 晾衣机
 */
public class ClothesHangerActivity extends BaseActivity implements NavView.CheckedChangeListener, WheelSelectDialog.WheelSelectListener, CountDownView.CountDownListener {

    /**
     * Kept in a field so that the same listener object goes to registerListener in initData and to
     * unregisterListener in onDestroy; writing this::onDeviceMessage again would create a
     * different object.
     */
    private final NotifyService.NotifyListener notifyListener = this::onDeviceMessage;
    public CommonNavBar navBar;
    public NavView navView;
    public WheelSelectDialog autoCloseDialog;
    public DeviceBean camera;
    public CountDownView countDownView;
    /**
     * Countdown mode last picked in onModeSelected: 0 is disinfection, 1 wind drying and 2 hot
     * drying, the same indices the CountDownView timers use here. onItemSelected and
     * handleCountDownResult read it when they run, so it must be set before the time dialog opens.
     */
    public int mode;
    /**
     * Online flag from the last status query. Only "1" lets onCheckedChanged send commands, so
     * toggles are refused until handleOnlineStatus has stored a value.
     */
    public String onlineStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clothes_hanger;
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.start_clothes_hanger_color);
    }

    //处理上报的设备状态
    public final void applyDeviceStatus(Map<String, Object> data) {
        // Each key is handled on its own, but the timer branches read their remaining time from a
        // sibling key in the same map, so a switch reported on without its remain key leaves that
        // timer as it is. Values are read as numeric strings: they are cast to String and parsed
        // with Integer.valueOf.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if ("light_switch".equals(entry.getKey())) {
                navView.setCheck(3, "1".equals(entry.getValue()));
            } else if ("disinfection".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String time = (String) data.get("disinfect_time_remain");
                    if (!TextUtils.isEmpty(time)) {
                        // Remaining time is reported in minutes and the view takes seconds, so "5"
                        // becomes 300. Pushed reports always pass 0 as the last argument, whereas
                        // the task list passes t_time minus countdown.
                        countDownView.setCountDownProgress(0, Integer.valueOf(time) * 60, 0);
                    }
                } else {
                    countDownView.setDefault(0);
                }
            } else if ("hot_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String hotTime = (String) data.get("hot_dry_time_remain");
                    if (!TextUtils.isEmpty(hotTime)) {
                        countDownView.setCountDownProgress(2, Integer.valueOf(hotTime) * 60, 0);
                    }
                    String windTime = (String) data.get("wind_dry_time_remain");
                    // While hot drying runs, a wind remain of exactly 0 resets the wind timer; any
                    // other wind value leaves that timer alone.
                    if (!TextUtils.isEmpty(windTime) && 0 == Integer.valueOf(windTime)) {
                        countDownView.setDefault(1);
                    }
                } else {
                    // Turning hot drying off resets timer 2 and then restarts timer 1 from the
                    // wind remain time in this same report.
                    countDownView.setDefault(2);
                    String windTime = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(windTime)) {
                        countDownView.setCountDownProgress(1, Integer.valueOf(windTime) * 60, 0);
                    }
                }
            } else if ("wind_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String time = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(time)) {
                        countDownView.setCountDownProgress(1, Integer.valueOf(time) * 60, 0);
                    }
                } else {
                    countDownView.setDefault(1);
                }
            }
        }
    }

    //消息通知
    public final void onDeviceMessage(String msg) {
        Logger.i("ClothesHangerActivity", "msg: " + msg);
        try {
            Map<String, Object> map = JsonUtils.toMap(msg);
            // Only DEVICECHANGE messages with a non-empty data map reach applyDeviceStatus. Other
            // types are ignored, and a JSONException is only printed.
            if ("DEVICECHANGE".equals(map.get("type"))) {
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                if (data != null && !data.isEmpty()) {
                    applyDeviceStatus(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //up stop down
    public void setSimpleField(int position, String key, String value, boolean isChecked) {
        showLoading();
        String msg = CommandBuilder.buildSetField("SET_SIMPLE_FIELD", key, value);
        // The reply only clears the loading indicator or shows the failure message; the motor
        // buttons' checked state is not set from it.
        ApiClient2.getInstance().setDeviceParams("ClothesHangerActivity", camera.getCameraId(), msg, response -> onSimpleCommandResult(response));
    }

    private void onSimpleCommandResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response,
                status -> handleCommandStatus(status));
    }

    private void handleCommandStatus(ResultStatus status) {
        dismissLoading();
        if (status != ResultStatus.SUCCESS) {
            ToastUtils.show(status.getMessage());
        }
    }

    public void sendCountDownCommand(final int countDown, String key, String value, String todo,
                                     String todoValue) {
        showLoading();
        String msg = CommandBuilder.buildCountDown(String.valueOf(countDown), key, value,
                todo, todoValue);
        // countDown and key are captured so the reply handler can start the local timer and store
        // the task id under key, for example "disinfection".
        ApiClient2.getInstance().setDeviceParams("ClothesHangerActivity", camera.getCameraId(), msg, response -> onCountDownCommandResult(countDown, key, response));
    }

    private void onCountDownCommandResult(int countDown, String key, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response,
                status -> handleCountDownResult(countDown, response, key, status));
    }

    private void handleCountDownResult(int countDown, ApiResponse response, String key, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // Reads the mode field as it stands when the reply is handled, with countDown in the
            // seconds that were sent.
            countDownView.setCountDownTime(mode, countDown);
            // 保存id
            String id = MapUtils.getString(response.getResultMap(), "id");
            if (!StringUtils.isEmpty(id)) {
                // Stored per key so that sendDefaultMode can fetch the id with getTaskId(key) and
                // cancel that countdown task. An empty id stores nothing.
                DeviceBindHelper.getInstance(this).saveTaskId(key, id);
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    //消毒、热风干、风干、照明
    public void setSimpleValue(int position, String key, String value) {
        showLoading();
        String msg = CommandBuilder.buildSetField("SET_SIMPLE_FIELD", key, value);
        ApiClient2.getInstance().setDeviceParams("ClothesHangerActivity", camera.getCameraId(), msg,
                response -> onSetCheckResult(key, position, value, response));
    }

    private void onSetCheckResult(String key, int position, String value, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response,
                status -> handleCheckResult(key, position, value, status));
    }

    private void handleCheckResult(String key, int position, String value, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // The three mode keys are sent with positions 0 to 2, which on navView are the up,
            // pause and down buttons. So only other keys, such as the light at 3, update a check,
            // and mode replies just log.
            if (!"disinfection".equals(key) && !"wind_dry".equals(key) && !"hot_dry".equals(key)) {
                navView.setCheck(position, "1".equals(value));
            } else {
                Logger.i("ClothesHangerActivity", "close is " + key);
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    public final void initDeviceView(DeviceBean info) {
        navView.setImage(0, R.drawable.selector_clothes_hanger_press_up);
        navView.setImage(1, R.drawable.selector_clothes_hanger_press_pause);
        navView.setImage(2, R.drawable.selector_clothes_hanger_press_down);
        navView.setImage(3, R.drawable.selector_clothes_hanger_light);

        navView.setText(0, getString(R.string.up));
        navView.setText(1, getString(R.string.pause));
        navView.setText(2, getString(R.string.down));
        navView.setText(3, getString(R.string.light));

        // Only the CH2 model has its countdown panel looked up, shown and wired to this activity
        // as its listener; for other models countDownView is not assigned here.
        if (DeviceModel.CH2 == info.getDeviceType()) {
            countDownView = viewFinder.getView(R.id.count_down_view);
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setListener(this);
        }

    }

    @Override
    public void onItemSelected(int position, String item) {
        // The wheel item is in minutes and the command takes seconds, so "30" gives 1800. The mode
        // field, set before the dialog opened, picks which of the three keys the countdown command
        // targets.
        int second = Integer.valueOf(item) * 60;
        if (0 == mode) {
            sendCountDownCommand(second, "disinfection", "0",
                    "disinfection", "1");
        } else if (1 == mode) {
            sendCountDownCommand(second, "wind_dry", "0",
                    "wind_dry", "1");
        } else if (2 == mode) {
            sendCountDownCommand(second, "hot_dry", "0",
                    "hot_dry", "1");
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void sendDefaultMode(int index, String mode) {
        // showLoading is posted to navView's queue instead of being called directly, so the
        // indicator appears when that queued task runs.
        navView.post(this::showLoading);
        // Here mode is the key string, not the int field. The cancel command is built from the
        // task id that handleCountDownResult saved under the same key.
        String msg = CommandBuilder.buildCancelCountDown(DeviceBindHelper.getInstance(this).getTaskId(mode));
        ApiClient2.getInstance().setDeviceParams("ClothesHangerActivity", camera.getCameraId(), msg, response -> onSetDefaultResult(index, response)
        );
    }

    private void onSetDefaultResult(int index, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> handleSetDefaultResult(index, status));
    }

    private void handleSetDefaultResult(int index, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // Only a successful cancel resets the timer at index; a failure leaves it as it is and
            // shows no message.
            countDownView.setDefault(index);
        }
    }

    public final void queryDeviceStatus() {
        ApiClient2.getInstance().getDeviceStatus("ClothesHangerActivity", camera.getCameraId(), response -> onOnlineStatusResult(response));
    }

    public void queryCountDownList(String cameraId) {
        navView.post(this::showLoading);
        String msg = CommandBuilder.buildCommand("GET_COUNTDOWN_TASK");
        ApiClient2.getInstance().getDeviceParams("ClothesHangerActivity", cameraId, msg, response -> onCountDownListResult(response));
    }

    private void onOnlineStatusResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> handleOnlineStatus(response, status));
    }

    private void handleOnlineStatus(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            //获取离线状态
            Map<String, String> map = response.getResultMap();
            onlineStatus = MapUtils.getString(map, "online"); // 1-online
            // An empty value leaves the colours unchanged. "1" restores the normal bar colour and
            // background drawable, and any other value paints both in the offline colour.
            if (!StringUtils.isEmpty(onlineStatus)) {
                if ("1".equals(onlineStatus)) {
                    setStatusBarColor(R.color.start_clothes_hanger_color);
                    viewFinder.setBackgroundResource(R.id.ll_bg, R.drawable.shape_clothes_hanger_bg);
                } else {
                    setStatusBarColor(R.color.offline_bg_color);
                    viewFinder.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(this, R.color.offline_bg_color));
                }
            }
        } else {
            showToast(status.getMessage());
        }
    }

    private void onCountDownListResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> handleCountDownList(response, status));
    }

    private void handleCountDownList(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // Each countdown task reported by the device restores one timer, so reopening the
            // screen resumes countdowns that were started earlier.
            ArrayList<Map<String, String>> list =
                    MapUtils.getList(response.getResultMap(),
                            "countdown_list");
            if (list != null && !list.isEmpty()) {
                for (Map<String, String> timer : list) {
                    Map<String, String> todo =
                            MapUtils.getMap(timer, "todo");
                    String key = null;
                    for (Map.Entry<String, String> entry : todo.entrySet()) {
                        key = entry.getKey();
                    }
                    String t_time = timer.get("t_time");
                    String countdown = timer.get("countdown");
                    // Tasks missing either time are skipped rather than parsed.
                    if (StringUtils.isEmpty(t_time) ||
                            StringUtils.isEmpty(countdown)) {
                        continue;
                    }
                    if ("disinfection".equals(key)) {
                        // The third argument is t_time minus countdown, so "600" and "240" give
                        // 600 and 360.
                        countDownView.setCountDownProgress(0,
                                Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                    } else if ("wind_dry".equals(key)) {
                        countDownView.setCountDownProgress(1,
                                Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                    } else if ("hot_dry".equals(key)) {
                        countDownView.setCountDownProgress(2,
                                Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                    }
                }
            }
        }
    }

    public void queryLightSwitch(String cameraId) {
        String msg = CommandBuilder.buildGetField("light_switch");
        ApiClient2.getInstance().getDeviceParams("ClothesHangerActivity", cameraId, msg, response -> onLightSwitchResult(response));
    }

    private void onLightSwitchResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> handleLightSwitch(response, status));
    }

    private void handleLightSwitch(ApiResponse response, ResultStatus status) {
        // This query shows no loading indicator, so none is dismissed here. A failure leaves the
        // light button unchanged and shows no message.
        if (status == ResultStatus.SUCCESS) {
            String lightSwitch = MapUtils.getString(response.getResultMap(), "light_switch");
            navView.setCheck(3, "1".equals(lightSwitch));
        }
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        // Anything other than "1", including no status received yet, shows the offline tip and
        // sends nothing.
        if (StringUtils.isEmpty(onlineStatus) || !"1".equals(onlineStatus)) {
            showToast(getString(R.string.device_offline_tips));
            return;
        }
        // Positions follow initDeviceView: 0 is up, 1 is pause (sent as stop), 2 is down and 3 is
        // light. The light sends "1" when checked and "0" otherwise.
        if (0 == position) {
            setSimpleField(position, "motor_direction", "up", isChecked);
        } else if (1 == position) {
            setSimpleField(position, "motor_direction", "stop", isChecked);
        } else if (2 == position) {
            setSimpleField(position, "motor_direction", "down", isChecked);
        } else if (3 == position) {
            setSimpleValue(position, "light_switch", !isChecked ? "0" : "1");
        }
    }

    @Override
    public void onModeSelected(int position, boolean enable) {
        // Stored first because onItemSelected, called later from the dialog, reads it to choose
        // the key.
        mode = position;
        // When enable is true, the mode's field is set to "0" and its saved countdown task is
        // cancelled, as two separate requests. Otherwise a duration is asked for.
        if (enable) {
            if (0 == position) {
                setSimpleValue(0, "disinfection", "0");
                sendDefaultMode(position, "disinfection");
            } else if (1 == position) {
                setSimpleValue(1, "wind_dry", "0");
                sendDefaultMode(position, "wind_dry");
            } else if (2 == position) {
                setSimpleValue(2, "hot_dry", "0");
                sendDefaultMode(position, "hot_dry");
            }
        } else {
            // Hot drying and wind drying exclude each other: picking one while the other's timer
            // is playing only shows a tip.
            if (2 == position && countDownView.isPlaying(1)) {
                showToast(getString(R.string.clothes_tips));
            } else if (1 == position && countDownView.isPlaying(2)) {
                showToast(getString(R.string.clothes_tips));
            } else {
                // Disinfection uses a different wheel style from the two drying modes. The pick
                // comes back through onItemSelected.
                if (0 == position) {
                    autoCloseDialog.setWheelStyle(11);
                } else {
                    autoCloseDialog.setWheelStyle(9);
                }
                autoCloseDialog.show();
            }
        }
    }

    @Override
    public void initData() {
        // Registered here and removed in onDestroy, so pushed device messages reach
        // onDeviceMessage only while the activity exists. The setTitle below relies on navBar
        // having been set in initView.
        BaseContext.instance.registerListener(notifyListener);
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        //初始化设备信息
        initDeviceView(camera);
        navBar.setTitle(camera.getCameraName());
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, "");
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::onNavBarClick);

        navView = viewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);

        autoCloseDialog = new WheelSelectDialog(this);
        autoCloseDialog.setTitle(getString(R.string.auto_close_setting));
        autoCloseDialog.setUnit(getString(R.string.minute));
        autoCloseDialog.setWheelStyle(9);
        autoCloseDialog.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three queries run on every resume, so state that changed while the screen was hidden
        // is read again. They need camera to have been set in initData.
        queryLightSwitch(camera.getCameraId());
        queryCountDownList(camera.getCameraId());
        queryDeviceStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that onNavBarClick gives the settings screen. The returned bean
        // replaces camera, so later commands and queries use it; the title is updated only when
        // that bean is not null.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            camera = (DeviceBean) data.getSerializableExtra("intent_bean");
            if (camera != null) {
                navBar.setTitle(camera.getCameraName());
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            intent.putExtra("intent_bean", camera);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
