/*
 * Sends the Wi-Fi name and password from the intent to a device through SimpleConfigManager while
 * a one-second countdown runs on screen, then acts on the first discovery result. For a Wi-Fi
 * reset, success ends in a confirmation dialog; for a new device, the first found UUID is bound on
 * the server, and bind code "0" moves on to SelectedSceneActivity. A discovery failure, or the
 * countdown reaching zero, opens BindFailActivity. deviceFound stops later callbacks from acting
 * after the first success, and onDestroy cancels the countdown and shuts the config manager down.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.simpleconfig.DeviceInfo;
import app.simpleconfig.SimpleConfigManager;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.util.List;

/**
 * 智能配网页面
 */
public class DeviceSmartConnectActivity extends BaseActivity implements SimpleConfigManager.ResultListener {

    public CommonNavBar navBar;//标题栏
    /**
     * Used here only to post countdownTask once a second and to remove it.
     */
    public Handler handler = new Handler();
    public DeviceModel deviceType;//设备类型
    /**
     * Created in initView and reused on every countdown redraw.
     */
    public ForegroundColorSpan fcs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_smart_connect;
    }

    //检测是否绑定成功
    private void queryBind(final String uuid, final ApiResponse response) {
        ApiClient2.getInstance().dispatchResult(response, status -> onBindResult(response, uuid, status));
    }

    private void onBindResult(ApiResponse response, String uuid, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // bind "0" means bound; 1 and 2 pick specific failure messages, and any other number
            // uses the generic one. Integer.valueOf below needs a numeric value, and an empty
            // value shows no dialog at all.
            String result = MapUtils.getString(response.getResultMap(), "bind");
            if (!StringUtils.isEmpty(result)) {
                //0:成功，1：失败
                if ("0".equals(result)) {
                    Intent intent = new Intent(this, SelectedSceneActivity.class);
                    intent.putExtra("intent_string", uuid);
                    intent.putExtra("IS_BIND", true);
                    startActivity(intent);
                    ActivityStack.getInstance().popTo(LearningCenterActivity.class, SelectedSceneActivity.class);
                    // Finishing and returning here keeps the failure dialog below from showing.
                    finish();
                    return;
                }

                String message = getString(R.string.bind_fail);
                if (1 == Integer.valueOf(result)) {
                    message = getString(R.string.bind_fail_tips_1);
                } else if (2 == Integer.valueOf(result)) {
                    message = getString(R.string.bind_fail_tips_2);
                }
                // 绑定失败
                DialogHelper.getInstance().showConfirm(this, message, getString(R.string.Common_btn_Sure), false, action -> ActivityStack.getInstance().popTo(LearningCenterActivity.class));
            }
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void initData() {
        // Reset so that the first successful discovery is acted on.
        deviceFound = false;
        // The type registered by the previous screen decides the title and whether success means a
        // reset or a new bind; navBar is read on the next line, so initView must have run first.
        deviceType = DeviceBindChecker.getInstance().getDeviceInfo();
        //页面标题
        navBar.setTitle(appContext.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
        // Starts discovery and the countdown together, while TIME_LIMIT is still 120, so the
        // search gets 120000 ms.
        startSonicSearch(getIntent().getStringExtra("WIFI_NAME"), getIntent().getStringExtra("WIFI_PASSWORD"));
    }

    @Override
    public void initView() {

        navBar = viewFinder.getView(R.id.CommonNavBar);//导航栏
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(this::onNavClick);
        fcs = new ForegroundColorSpan(appContext.getColor(R.color.default_colorPrimary));

    }

    //返回键和首页按钮监听
    private void onNavClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().popTo(LearningCenterActivity.class);
        }
    }

    public boolean deviceFound = false;

    @Override
    public void onResult(int result, List<DeviceInfo> devices) {
        Logger.info("DeviceSmartConnectActivity" , "   discoverDevice  index: " + result);
        // Success needs result 0 and at least one device, and is handled only once. Any other
        // callback stops the countdown and opens the failure screen only if nothing was found
        // before, so a late failure after success is ignored.
        if (!deviceFound && result == 0 && devices != null && !devices.isEmpty()) {
            //配网成功
            deviceFound = true;
            if (deviceType.isResultWifi()) {
                stopTick();
                DialogHelper.getInstance().showConfirm(this, getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess), getString(R.string.Common_btn_Sure), false, action -> ActivityStack.getInstance().popTo(LearningCenterActivity.class, DeviceInfoActivity.class, CameraSettingsActivity.class, LockSettingsActivity.class));
            } else {
                stopTick();
                // Only the first discovered device is bound.
                startBind(devices.get(0).getUUID());
            }
        } else {
            //配网失败
            stopTick();
            if (!deviceFound) openBindFail();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public final void openBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (deviceType != null) {
            // The failure screen gets the type tag only when a type was registered.
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
        }
        startActivity(intent);
        finish();
    }

    public void startBind(String uuid) {
        showLoading();
        ApiClient2.getInstance().requestBind("DeviceSmartConnectActivity", uuid, response -> queryBind(uuid, response));
    }

    public Runnable countdownTask = () -> tickCountdown();
    /**
     * Seconds left; each tick decrements it in place, and it is never reset.
     */
    public int TIME_LIMIT = 120;

    public final void tickCountdown() {
        // Shows the value before decrementing, so ticks display 120, 119 … 1, and the tick that
        // shows 1 brings it to 0 and opens the failure screen about 120 seconds after start.
        showCountdown(TIME_LIMIT);
        if (--TIME_LIMIT <= 0) {
            stopTick();
            openBindFail();
        } else {
            scheduleTick();
        }
    }

    public final void startSonicSearch(String ssid, String pwd) {
        SimpleConfigManager.getInstance().start2(this, ssid, pwd, TIME_LIMIT * 1000, this);
        scheduleTick();
    }

    public final void showCountdown(int timeLimit) {
        String format = getString(R.string.WirelessDevice_text_3, timeLimit);
        SpannableString spannableString = new SpannableString(format);
        // Colors every character except the last seven of the formatted text with the primary
        // color.
        spannableString.setSpan(fcs, 0, spannableString.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewFinder.setText(R.id.tv_time, spannableString);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTick();
        // The config manager is shut down after the pending tick is removed.
        SimpleConfigManager.getInstance().shutdown();
    }

    public final void scheduleTick() {
        handler.postDelayed(countdownTask, 1000);
        viewFinder.setVisible(R.id.tv_time, true);
    }

    public final void stopTick() {
        // Removing a callback that is not pending has no effect, so stopTick can run more than
        // once, as onResult and onDestroy may both call it.
        if (null != countdownTask) {
            handler.removeCallbacks(countdownTask);
        }

        viewFinder.setVisible(R.id.tv_time, false);
    }

}
