/*
 * Shows and controls one smart socket. It reads a device bean and a device-info map from the
 * launching intent, draws the online, sleep or offline state, queries the power switch once, and
 * sends on/off and countdown commands through ApiClient2. Each request uses the same chain: a send
 * method builds the command, a private request method passes the response to handleResult, and an
 * on... handler dismisses loading and updates the views. Device pushes arrive through a listener
 * that initData registers with the shared notify service and onDestroy removes. A one-second
 * Handler loop counts a local countdown down; onResume reloads it from the device and onPause
 * stops it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.dialog.SocketTimingDialog;
import app.device.util.StringUtils;
import app.device.util.TimeFormatUtil;
import app.device.util.DensityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartSocketActivity extends BaseActivity implements NavView.CheckedChangeListener, SocketTimingDialog.TimingListener {

    /**
     * Kept in a field so that the instance registered in initData is the same instance that
     * onDestroy unregisters; writing this::onDeviceChange a second time would create a different
     * object.
     */
    private final NotifyService.NotifyListener notifyListener = this::onDeviceChange;
    //选择定时倒计时任务弹窗
    public SocketTimingDialog timingDialog;
    public NavView deviceCtrlBar;
    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    /**
     * Remaining countdown in seconds. It is set from the device's countdown list or from the
     * timing dialog, then shown and decremented by updateView.
     */
    public int count;
    /**
     * While true, updateView stops posting its next tick. startCountdown clears it and
     * stopCountdown sets it.
     */
    public boolean isPause = false;
    /**
     * Created while the activity is constructed on the main thread, so timeAction runs on the UI
     * thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * A single Runnable instance is posted, so removeCallbacks can cancel exactly the pending
     * tick.
     */
    public Runnable timeAction = this::updateView;
    public Map<String, Object> deviceInfo;

    @Override
    public void initIntentData() {
        super.initIntentData();
        setStatusBarColor(R.color.transparent);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Both extras are required, because initView reads deviceBean and deviceInfo with no null
        // check.
        deviceInfo = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    public void initView() {
        //获取当前状态栏高度并设置
        viewHelper.getView(R.id.status_bar).getLayoutParams().height = DensityUtil.getStatusBarHeight(this);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w,
                getString(R.string.smart_socket));
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        viewHelper.setImageResource(R.id.iv_device_image,
                deviceBean.getChildDeviceType().getSetNameImg());
        // A device_status of "1" shows online and "2" shows sleep; any other value or a missing
        // key shows offline. The next line gives the socket background only for "1", so a sleeping
        // device gets the offline color.
        viewHelper.setText(R.id.tv_device_status, "1".equals(deviceInfo.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceInfo.get("device_status")) ? R.string.device_sleep : R.string.offline));
        viewHelper.setBackgroundColorRes(R.id.constraint_layout, "1".equals(deviceInfo.get("device_status")) ? R.color.socket_bg : R.color.offline_bg_color);
        //设置开关
        deviceCtrlBar = viewHelper.getView(R.id.device_info_ctrl_bar);
        // The bar reports taps through onCheckedChanged: item 0 is power, item 1 opens the timing
        // screen and item 2 opens the countdown dialog.
        deviceCtrlBar.setOnCheckedChangeListener(this);
        //选择定时任务
        timingDialog = new SocketTimingDialog(this, "0");
        // The dialog reports the chosen hours and minutes to onTimingSelected.
        timingDialog.setListener(this);
    }

    @Override
    public void initData() {
        // Adds a listener to the shared notify service, so device pushes now go
        // to this screen.
        BaseContext.instance.registerListener(notifyListener);
        // The power query runs only here. The countdown query runs from onResume instead, so it
        // repeats each time the screen comes back.
        loadPowerStatus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_socket;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 接收指令回复，刷新UI
     *
     * @param msg
     */
    public final void onDeviceChange(String msg) {
        Logger.i("SmartSocketActivity", "msg: " + msg);
        try {
            Map<String, Object> data = JsonUtils.toMap(msg);
            // Only G_DEVICECHANGE messages with a non-empty data map reach the views. Other
            // message types are ignored, and malformed JSON is only printed.
            if ("G_DEVICECHANGE".equals(data.get("type"))) {
                Map map = (Map) data.get("data");
                if (map != null && !map.isEmpty()) {
                    applyDeviceStatus(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前定时任务列表
     */
    public void loadCountdown() {
        // View.post puts showLoading on the UI thread's message queue instead of running it inside
        // onResume.
        deviceCtrlBar.post(this::showLoading);
        String cmd = CommandBuilder.build("GET_COUNTDOWN_TASK");
        ApiClient2.getInstance().sendQuery("SmartSocketActivity", deviceBean.getCameraId(), cmd,
                response -> requestCountdown(response));
    }

    private void requestCountdown(ApiResponse response) {
        // The lambda keeps the response so that the status callback can still read its result map.
        ApiClient2.getInstance().handleResult(response, code -> onCountdownLoaded(response, code));
    }

    private void onCountdownLoaded(ApiResponse response, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            Map data = MapUtils.getMap(response.getResultMap(), "data");
            List<Map<String, Object>> dataList = MapUtils.getList(data, "countdown_list");
            // Only the first countdown entry is used. An empty list or an empty countdown string
            // leaves the local timer stopped.
            if (!dataList.isEmpty()) {
                Map<String, Object> dataListMap = dataList.get(0);
                String s = (String) dataListMap.get("countdown");
                if (!TextUtils.isEmpty(s)) {
                    // The value is seconds. For example, "90" sets count to 90; updateView shows
                    // 90 one second later and 89 a second after that.
                    count = Integer.valueOf(s);
                    startCountdown();
                }
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * 获取设备状态，主要更新UI显示
     */
    public void loadPowerStatus() {
        showLoading();
        String cmd = CommandBuilder.buildQuery(deviceBean.getChildDeviceId(), Arrays.asList("power_switch"));
        ApiClient2.getInstance().sendQuery("SmartSocketActivity", deviceBean.getCameraId(), cmd, response -> requestPowerStatus(response));
    }

    private void requestPowerStatus(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onPowerStatusLoaded(response, code));
    }

    private void onPowerStatusLoaded(ApiResponse response, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            Map data = MapUtils.getMap(response.getResultMap(), "data");
            // The bar item is checked only when power_switch is "1"; any other value, including a
            // missing key, shows off.
            deviceCtrlBar.setCheck(0, "1".equals(data.get("power_switch")));
            viewHelper.setText(R.id.tv_status, getString("1".equals(data.get("power_switch")) ? R.string.socket_open : R.string.socket_close));
            viewHelper.setImageResource(R.id.tv_image, "1".equals(data.get("power_switch")) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        }

    }

    /**
     * 更新倒计时UI显示，时间减一秒
     */
    public final void updateView() {
        // The value is shown before it is decremented. With count at 2, the first tick shows 2,
        // leaves 1 and posts again. The second tick shows 1, leaves 0 and posts again, and then
        // stopCountdown cancels that post and hides the views, so 0 is never displayed.
        viewHelper.setText(R.id.tv_timing_sum, TimeFormatUtil.formatSeconds(count));
        count--;
        if (!isPause) {
            handler.postDelayed(timeAction, 1000);
        }
        if (count <= 0) {
            stopCountdown();
        }

    }

    /**
     * 开启计时任务，开启1s循环
     */
    public final void startCountdown() {
        isPause = false;
        // Removing any pending tick first means a restart cannot leave two loops running, which
        // would count down two seconds every second.
        handler.removeCallbacks(timeAction);
        handler.postDelayed(timeAction, 1000);
        viewHelper.setVisible(R.id.tv_timing_sum, true);
        viewHelper.setVisible(R.id.tv_time_tips, true);
    }

    /**
     * 停止计时任务，停止1s循环
     */
    public final void stopCountdown() {
        // Setting the flag also stops a tick that is already running from posting the next one.
        isPause = true;
        if (timeAction != null) {
            handler.removeCallbacks(timeAction);
        }
        viewHelper.setVisible(R.id.tv_timing_sum, false);
        viewHelper.setVisible(R.id.tv_time_tips, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local loop was stopped in onPause, so the count is read again from the device before
        // it is shown.
        loadCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    public void onCheckedChanged(int pos, boolean isChecked) {
        if (1 == pos) {//定时任务
            Intent i = new Intent(this, TimingActivity.class);
            i.putExtra("intent_bean", deviceBean);
            startActivity(i);
        } else if (pos == 0) {//开关
            // Power is sent as "1" or "0". onPowerSet sets the bar item to the sent value once the
            // reply reports success.
            setPower(pos, isChecked ? "1" : "0");
        } else if (2 == pos) {//倒计时任务
            timingDialog.show();
        }
    }

    /**
     * 设置开关
     *
     * @param pos
     * @param value
     */
    public void setPower(int pos, String value) {
        showLoading();
        // The key array pairs with the values in order: device_id receives the child device id and
        // power_switch receives value.
        String cmd = CommandBuilder.buildSet("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", "power_switch"}, deviceBean.getChildDeviceId(), value);
        ApiClient2.getInstance().sendCommand("SmartSocketActivity", deviceBean.getCameraId(), cmd, response -> requestPowerSet(pos, value, response));
    }

    private void requestPowerSet(int pos, String value, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onPowerSet(pos, value, code));
    }

    private void onPowerSet(int pos, String value, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            deviceCtrlBar.setCheck(pos, "1".equals(value));
            viewHelper.setText(R.id.tv_status, getString("1".equals(value) ? R.string.socket_open : R.string.socket_close));
            viewHelper.setImageResource(R.id.tv_image, "1".equals(value) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    @Override
    public void onTimingSelected(String time, int hour, int min) {
        // Converts the choice to seconds; for example, 1 h 30 min gives 3600 + 1800 = 5400. The
        // local countdown starts at once, before the device replies.
        count = hour * 60 * 60 + min * 60;
        startCountdown();
        // Sends the task with type pri_switch and value "0", and with empty start and end fields.
        setTimingTask(count, "pri_switch", "0", "", "");
    }

    /**
     * 设置倒计时任务
     *
     * @param time
     * @param type
     * @param value
     * @param start
     * @param end
     */
    public void setTimingTask(int time, String type, String value, String start, String end) {
        showLoading();
        String cmd = CommandBuilder.buildCountdown(deviceBean.getChildDeviceId(), String.valueOf(time), type, value, start, end);
        // type is passed on through the callbacks and becomes the key under which the returned
        // task id is saved.
        ApiClient2.getInstance().sendCommand("SmartSocketActivity", deviceBean.getCameraId(), cmd, response -> requestDeviceId(type, response));
    }

    private void requestDeviceId(String value, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onDeviceIdLoaded(response, value, code));
    }

    private void onDeviceIdLoaded(ApiResponse response, String value, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            String id = MapUtils.getString(response.getResultMap(), "id");
            // An empty id saves nothing, and an earlier entry under the same key is left as it
            // was.
            if (!StringUtils.isEmpty(id)) {
                DeviceBindHelper.getInstance(this).save(value, id);
            }
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * 更新设备信息
     *
     * @param map
     */
    public final void applyDeviceStatus(Map<String, Object> map) {
        // Acts only when the push carries power_switch, so a push about other fields leaves the
        // view unchanged.
        String powerSwitch = MapUtils.getString(map, "power_switch");
        if (!TextUtils.isEmpty(powerSwitch)) {
            deviceCtrlBar.setCheck(0, "1".equals(map.get("power_switch")));
            viewHelper.setText(R.id.tv_status, getString("1".equals(map.get("power_switch")) ? R.string.socket_open : R.string.socket_close));
            viewHelper.setImageResource(R.id.tv_image, "1".equals(map.get("power_switch")) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent i = new Intent(this, DeviceSettingsActivity.class);
            i.putExtra("intent_bean", deviceBean);
            // onActivityResult matches request code 100 to take back an updated bean.
            startActivityForResult(i, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    DeviceBean bean = (DeviceBean) data.getSerializableExtra("intent_bean");
                    if (bean != null) {
                        deviceBean = bean;
                        // The title changes from the fixed socket title set in initView to the
                        // camera name of the new device type.
                        navBar.setTitle(deviceBean.getChildDeviceType().getCameraName());
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that was registered in initData, so the shared
        // service no longer calls into this finished screen.
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
