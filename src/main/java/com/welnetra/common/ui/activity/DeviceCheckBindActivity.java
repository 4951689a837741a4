/*
 * Counts down 120 seconds while a device is being bound and polls the bind state every fifth
 * second until a result arrives or time runs out. initViews reads the device from the
 * DeviceBindChecker singleton. Its isResultWifi flag picks the title and whether polling checks
 * that device's UUID online or asks for the general bind status. Ticks run on one Handler:
 * onResume posts the first, each tick reposts itself, and pauseTimer removes it on pause, success,
 * failure dialogs and timeout.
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

import app.device.api.DeviceBindChecker;
import app.device.listener.Callback;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.util.ActivityStack;

/**
 * 检查设备是否绑定成功界面
 */
public class DeviceCheckBindActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * Seconds left. Each tick removes one before showing it, so the first tick displays 119 and
     * polls happen at 115, 110 and so on down to 0.
     */
    public int countdown = 120;
    public Handler handler = new Handler();
    public DeviceModel deviceType;
    /**
     * 倒计时数字的颜色
     */
    public ForegroundColorSpan timeSpan;
    /**
     * Set by pauseTimer and cleared by resumeTimer; tick reads it to decide whether to repost
     * itself.
     */
    public boolean paused = false;
    private void onNavClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().finishAllExcept(LearningCenterActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wirelessdevice_checkbind;
    }

    /**
     * Called from tick when the countdown reaches zero; polling stops first so no tick or poll
     * runs after BindFailActivity has been started.
     */
    public final void goToBindFail() {
        // 暂停轮询
        pauseTimer();
        ViewFinder.startActivity(DeviceCheckBindActivity.this, BindFailActivity.class);
        finish();
    }
    public final void pollBindStatus() {

        // A Wi-Fi reset with a known UUID checks that exact device online; any other case asks the
        // checker for the bind status.
        if (deviceType.isResultWifi() && !StringUtils.isEmpty(deviceType.getDeviceUUID())) {
            DeviceBindChecker.getInstance().checkOnline(deviceType.getDeviceUUID(), new Callback<String>() {
                @Override
                public void onSuccess(String intentString) {
                    handleBindSuccess(intentString);

                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed online check only shows the message; the timer keeps running, so
                    // the next poll five seconds later tries again.
                    showToast(msg);
                }
            });
        } else {
            DeviceBindChecker.getInstance().checkBindStatus(new Callback<String>() {
                @Override
                public void onSuccess(String deviceName) {
                    handleBindSuccess(deviceName);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Codes 2, 3 and 4 end the flow with a dialog whose text depends on the code
                    // (2 bind_fail, 3 bind_fail_tips_1, 4 bind_fail_tips_2); any other code is
                    // ignored and polling continues.
                    if (code == 2 || code == 3 || code == 4) {
                        pauseTimer();
                        DialogHelper.getInstance().showConfirmDialog(DeviceCheckBindActivity.this, getString(2 == code ? R.string.bind_fail : 3 == code ? R.string.bind_fail_tips_1 : R.string.bind_fail_tips_2), getString(R.string.Common_btn_Sure), false, dialog -> {
                            // 清除当前页及绑定流程，退回 LearningCenterActivity
                            ActivityStack.getInstance().finishAllExcept(LearningCenterActivity.class);
                        });
                    }
                }
            });
        }
    }

    /**
     * 设备绑定成功后的 UI 更新和页面跳转
     */
    public final void handleBindSuccess(String intentString) {
        pauseTimer();
        if (!deviceType.isResultWifi()) {
            Intent intent = new Intent(DeviceCheckBindActivity.this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", intentString);
            intent.putExtra("DeviceType", deviceType);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            // Trims the stack to LearningCenterActivity and the newly started
            // SelectedSceneActivity, which drops this page and the earlier bind steps.
            ActivityStack.getInstance().finishAllExcept(LearningCenterActivity.class, SelectedSceneActivity.class);
        } else {
            DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess), getString(R.string.Common_btn_Sure), false, dialog -> {
                // 跳转到首页或相关页面
                ActivityStack.getInstance().finishAllExcept(LearningCenterActivity.class, DeviceInfoActivity.class, CameraSettingsActivity.class, LockSettingsActivity.class);
            });
        }
    }
    /**
     * Bound once so postDelayed and removeCallbacks refer to the same Runnable instance; a fresh
     * method reference would not match for removal.
     */
    public Runnable tickRunnable = this::tick;

    @Override
    public void initViews() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(item -> onNavClick(item));
        deviceType = DeviceBindChecker.getInstance().getDeviceInfo();
        timeSpan = new ForegroundColorSpan(AppContext.getColor(R.color.default_colorPrimary));
    }

    @Override
    public void initData() {
        navBar.setTitle(AppContext.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // All pending ticks are removed so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面不可见，暂停轮询
        pauseTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面可见，恢复轮询
        resumeTimer();
    }

    public final void tick() {

        countdown--;
        // 更新倒计时显示
        updateTimeText(countdown);
        // Polls when the remaining seconds are a multiple of five, including 0, so the last poll
        // runs on the same tick as the timeout.
        if (countdown % 5 == 0) {
            pollBindStatus();
        }

        if(!paused) {
            // Reposted before the timeout check; at 0 goToBindFail calls pauseTimer, which removes
            // this post again.
            handler.postDelayed(tickRunnable, 1000);
        }
        // 倒计时结束，跳转到绑定失败页面
        if (countdown <= 0) {
            goToBindFail();
        }
    }
    public final void updateTimeText(int countdown) {
        String time = getString(R.string.WirelessDevice_text_3, countdown);
        SpannableString spannableString = new SpannableString(time);
        // Colours from the start up to seven characters before the end of the formatted string,
        // leaving the last seven characters in the default colour.
        spannableString.setSpan(timeSpan, 0, spannableString.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ViewFinder.setText(R.id.tv_time, spannableString);
    }

    /**
     * 恢复轮询
     */
    public final void resumeTimer() {
        paused = false;
        // The next tick comes one second after resume, and countdown is not reset, so a paused
        // countdown continues from where it stopped.
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * 暂停轮询，停止轮询请求
     */
    public final void pauseTimer() {
        paused = true;
        if (tickRunnable != null && handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }
}
