/*
 * Shows a camera's detection switches and push-notification switches, reads both from the device
 * and sends each toggle back to it. initIntent reads the device from the intent, initView chooses
 * rows by device type and measures the three collapsible panels before hiding them, and initData
 * starts loadDetectionSwitches, whose reply handler calls loadNotifySettings, so the parameter
 * query and the push query run one after the other. A detection toggle goes through
 * setDeviceParams and, on success, animates its panel open or shut; turning one off also sends a
 * push-off for its notify row. Notify toggles go through setPushConfig, and rows that open other
 * screens refresh their text or reload the push settings in onActivityResult.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

/**
 * 检测和通知界面
 */
public class DetectionNotifyActivity extends BaseActivity implements EntryView.EntryListener {

    /**
     * Read from the "intent_bean" extra; its camera id addresses every request and its device type
     * decides which rows are shown and which reply keys are read.
     */
    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    /**
     * Measured heights of the move, voice and cry panels, used as animation targets by
     * setLayoutExpanded; each stays 0 until its posted capture runs.
     */
    public int moveLayoutHeight, voiceLayoutHeight, cryLayoutHeight;
    /**
     * Which hours row started the last screen: 0 move, 1 voice, 2 cry. All three rows share
     * request code 1, so onActivityResult reads this to know which row's text to update.
     */
    public int hoursTarget;
    /**
     * One flag shared by all three hours rows: sent as USE_PERMISSION_INDEX and replaced by
     * whatever that screen returns.
     */
    public boolean useDefaultPermission;
    /**
     * Both flags come from "leave_push" and "alarm_auto" in onNotifySettingsLoaded (1 means open)
     * and are passed as IS_OPEN to the switch screen.
     */
    public boolean notAtHomeOpen;// 是否有人在家
    public boolean autoAlarmOpen;//自动布防
    /**
     * Read from "alarm_url" and handed to the auto-alarm screen as ALARM_URL.
     */
    public String alarmUrl;


    @Override
    public int getLayoutId() {
        return R.layout.activity_detection_notify;
    }

    @Override
    public void initIntent() {
        super.initIntent();
        // A missing extra leaves this null, and initData then returns before any query is sent.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initData() {
        // Without a device no rows are toggled and neither query starts.
        if (deviceBean == null) return;
        // The cry and voice detection rows are shown only for device types that support them.
        ViewFinder.setVisible(R.id.ev_cry_detection, DeviceModel.hasCryDetect(deviceBean.getDeviceType()));
        ViewFinder.setVisible(R.id.ev_voices_detection, DeviceModel.hasVoicesDetect(deviceBean.getDeviceType()));
        // Starts the query chain; the push query follows from the reply handler of this one.
        loadDetectionSwitches();
    }


    @Override
    public void initView() {
        //导航栏
        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_tips));
        navBar.setOnNavBarClick(this::onNavBarClick);
        // For either of the two series, the move-notify row gets a divider and the not-at-home and
        // auto-alarm rows appear; the inner check hides auto-alarm again for one series, so only
        // the other keeps it. The detection-area row shows only when the type is Q3 and also
        // passes one of the series checks, because its test sits inside this block.
        if (DeviceModel.isQ1ProSeries(deviceBean.getDeviceType()) || DeviceModel.isA5Series(deviceBean.getDeviceType())) {
            ((EntryView) ViewFinder.getView(R.id.ev_move_notify)).showDivider(true);
            ViewFinder.setVisible(R.id.ev_not_at_home, true);
            ViewFinder.setVisible(R.id.ev_auto_alarm, true);
            if (DeviceModel.isA5Series(deviceBean.getDeviceType())) {
                ViewFinder.setVisible(R.id.ev_auto_alarm, false);
            }
            if (DeviceModel.Q3 == deviceBean.getDeviceType()) {
                ViewFinder.setVisible(R.id.ev_detection_rect, true);
            }
        }


        //三个布局默认为开启，获取布局高度后再进行隐藏
        LinearLayout llMoveNotify = ViewFinder.getView(R.id.ll_move_detection);
        LinearLayout llVoiceNotify = ViewFinder.getView(R.id.ll_voice_detection);
        LinearLayout llCryNotify = ViewFinder.getView(R.id.ll_cry_detection);

        // post defers each capture until after layout, so getHeight returns the measured height
        // rather than 0; the panels start visible only so they can be measured, then are hidden.
        llMoveNotify.post(() -> captureMoveLayoutHeight(llMoveNotify));
        llVoiceNotify.post(() -> captureVoiceLayoutHeight(llVoiceNotify));
        llCryNotify.post(() -> captureCryLayoutHeight(llCryNotify));

        ViewFinder.setOnClickListener(R.id.ev_detection_rect, this);
        //设置点击监听
        ViewFinder.setOnClickListener(R.id.ev_music, this);
        ViewFinder.setOnClickListener(R.id.ev_not_at_home, this);
        ViewFinder.setOnClickListener(R.id.ev_auto_alarm, this);
        ((EntryView) ViewFinder.getView(R.id.ev_move_detection)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_voices_detection)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_cry_detection)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_human_detection)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_move_notify)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_voice_notify)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_cry_notify)).setListener(this);
        ((EntryView) ViewFinder.getView(R.id.ev_cry_sensibility_detection)).setListener(this);
        // The same view as the cry-sensibility row above; setting LinkMovementMethod on tvTips
        // makes links in its tip text clickable.
        EntryView evAutoPlay = ViewFinder.getView(R.id.ev_cry_sensibility_detection);
        evAutoPlay.setListener(this);
        evAutoPlay.setTwoText(null, getString(R.string.auto_music));
        evAutoPlay.tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        // For the OD type the move-detection row is relabelled as a feeding notice.
        if (DeviceModel.OD == deviceBean.getDeviceType()) {
            ((EntryView) ViewFinder.getView(R.id.ev_move_detection)).setLeftText(getString(R.string.pet_feed_notify));
        }

        // The current prompt-sound name from the caller; an empty or missing one keeps the row's
        // default text.
        String musicName = getIntent().getStringExtra("DEFAULT_PLAY_NAME");
        if (!StringUtils.isEmpty(musicName))
            ((EntryView) ViewFinder.getView(R.id.ev_music)).setRightText(musicName);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        // Only the first left button (back) is handled; it closes the screen.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) finish();
    }

    /**
     * Each capture records the panel's height and then sets it GONE, so the panel stays collapsed
     * until its detection switch is on.
     */
    private void captureMoveLayoutHeight(LinearLayout moveLayout) {
        moveLayoutHeight = moveLayout.getHeight();
        moveLayout.setVisibility(View.GONE);
    }

    private void captureVoiceLayoutHeight(LinearLayout voiceLayout) {
        voiceLayoutHeight = voiceLayout.getHeight();
        voiceLayout.setVisibility(View.GONE);
    }

    private void captureCryLayoutHeight(LinearLayout cryLayout) {
        cryLayoutHeight = cryLayout.getHeight();
        cryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSwitchChanged(View view, boolean isOpen) {
        // Routes each switch to its key, with 1 for on and 0 for off. The four detection keys go
        // to device parameters; the three notify keys and "cry_play" go to the push config. The
        // switch state is set in the success handlers.
        if (view.getId() == R.id.ev_move_detection) {
            sendDetectionSwitch(view, "move_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_move_notify) {
            sendNotifyPush(view, "move_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_voices_detection) {
            sendDetectionSwitch(view, "voice_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_voice_notify) {
            sendNotifyPush(view, "voice_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_detection) {
            sendDetectionSwitch(view, "cry_check_switch", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_notify) {
            sendNotifyPush(view, "cry_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_sensibility_detection) {
            sendNotifyPush(view, "cry_play", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_human_detection) {
            sendDetectionSwitch(view, "human_check_switch", isOpen ? 1 : 0);
        }
    }

    /**
     * Sends one push key with no loading indicator; the reply goes through sendNotifySwitch, which
     * sets the switch only on success.
     */
    public final void sendNotifyPush(View toggleView, String name, int value) {
        ApiClient2.getInstance().setPushConfig("DetectionNotifyActivity", deviceBean.getCameraId(), name, String.valueOf(value), response -> sendNotifySwitch(toggleView, value, response));
    }

    /**
     * Shows loading, which requestSwitch dismisses when the reply arrives, then sends a
     * set-parameter command built from the one key and value.
     */
    public final void sendDetectionSwitch(View toggleView, String name, int value) {
        showLoading();
        String cmd = CommandBuilder.buildSetParams(name, value);
        ApiClient2.getInstance().setDeviceParams("SettingRotateDialog", deviceBean.getCameraId(), cmd, response -> requestSwitch(toggleView, value, name, response));
    }

    /**
     * Expanding animates from 0 to the target height, collapsing from the target down to 0; with a
     * target of 240 an expand moves the height through 0 to 240 in 300 ms.
     */
    public final void setLayoutExpanded(boolean expand, ViewGroup layout, int targetHeight) {
        if (expand) {
            animateHeight(layout, 0, targetHeight);
        } else {
            animateHeight(layout, targetHeight, 0);
        }
    }

    /**
     * The view is made VISIBLE first so a GONE panel can grow; each frame writes the animated
     * value into the layout params. A collapse ends with the view visible but 0 pixels high.
     */
    public final void animateHeight(View view, int from, int to) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) value;
            view.setLayoutParams(layoutParams);
        });
        animator.setDuration(300);
        animator.start();
    }


    /***
     * 获取是否有人在家、自动布防
     */
    public final void loadNotifySettings() {
        // Shows loading, which onNotifySettingsLoaded dismisses.
        showLoading();
        ApiClient2.getInstance().getPushConfig("DetectionNotifyActivity", deviceBean.getCameraId(), response -> queryNotifySettings(response));
    }

    private void queryNotifySettings(ApiResponse response) {
        // parseResult turns the raw reply into a status passed on with the response.
        ApiClient2.getInstance().parseResult(response, status -> onNotifySettingsLoaded(response, status));
    }

    private void onNotifySettingsLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // The reply map holds each setting as a string; only the value 1 turns a switch on.
            String moveNotifyValue = MapUtils.getString(response.getResultMap(), "move_push");
            EntryView evMoveNotify = ViewFinder.getView(R.id.ev_move_notify);
            evMoveNotify.setSwitchIsOpen(1 == Integer.valueOf(moveNotifyValue));

            // Voice and cry values are read only for device types that have those detections,
            // matching the rows shown in initData.
            if (DeviceModel.hasVoicesDetect(deviceBean.getDeviceType())) {
                String voiceNotifyValue = MapUtils.getString(response.getResultMap(), "voice_push");
                EntryView evVoiceNotify = ViewFinder.getView(R.id.ev_voice_notify);
                evVoiceNotify.setSwitchIsOpen(1 == Integer.valueOf(voiceNotifyValue));
            }
            if (DeviceModel.hasCryDetect(deviceBean.getDeviceType())) {
                String cryNotify = MapUtils.getString(response.getResultMap(), "cry_push");
                // "cry_play" drives the row set up in initView with the auto-music text.
                String sensitive = MapUtils.getString(response.getResultMap(), "cry_play");//哭声灵敏度

                EntryView evCryNotify = ViewFinder.getView(R.id.ev_cry_notify);
                evCryNotify.setSwitchIsOpen(1 == Integer.valueOf(cryNotify));

                EntryView evCrySensibility = ViewFinder.getView(R.id.ev_cry_sensibility_detection);
                evCrySensibility.setSwitchIsOpen(1 == Integer.valueOf(sensitive));
            }
            // For the two series, the not-at-home and auto-alarm states and the alarm URL are kept
            // in fields for onClick and shown as open or closed text.
            if (DeviceModel.isA5Series(deviceBean.getDeviceType()) || DeviceModel.isQ1ProSeries(deviceBean.getDeviceType())) {
                String notAtHome = MapUtils.getString(response.getResultMap(), "leave_push");
                String autoDef = MapUtils.getString(response.getResultMap(), "alarm_auto");
                alarmUrl = MapUtils.getString(response.getResultMap(), "alarm_url");

                notAtHomeOpen = 1 == Integer.valueOf(notAtHome);
                autoAlarmOpen = 1 == Integer.valueOf(autoDef);

                ((EntryView) ViewFinder.getView(R.id.ev_not_at_home)).setRightText(getString(notAtHomeOpen ? R.string.is_open : R.string.close));
                ((EntryView) ViewFinder.getView(R.id.ev_auto_alarm)).setRightText(getString(autoAlarmOpen ? R.string.is_open : R.string.close));
            }
        } else {
            showToast(status.getMessage());
        }
    }

    public final void loadDetectionSwitches() {
        showLoading();
        // One get command asks for all four detection keys at once.
        String cmd = CommandBuilder.buildGetParams("move_check_switch", "human_check_switch", "voice_check_switch", "cry_check_switch");
        ApiClient2.getInstance().getDeviceParams("FrameIndicateActivity", deviceBean.getCameraId(), cmd, response -> onDetectionQueried(response));
    }

    private void onDetectionQueried(ApiResponse response) {
        // loadNotifySettings is called from this reply handler whatever the status, so the push
        // query always follows the parameter query.
        ApiClient2.getInstance().parseResult(response, status -> onDetectionSettingsLoaded(response, status));
        loadNotifySettings();
    }

    private void requestSwitch(View toggleView, int value, String name, ApiResponse response) {
        // Dismisses the loading shown by sendDetectionSwitch before the result is parsed.
        dismissLoading();
        ApiClient2.getInstance().parseResult(response, status -> onDetectionSwitchResult(toggleView, value, name, status));
    }

    private void onDetectionSwitchResult(View toggleView, int value, String name, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            EntryView evDetection = (EntryView) toggleView;
            // On success the switch is set to the value that was sent.
            evDetection.setSwitchIsOpen(1 == value);

            if ("move_check_switch".equals(name)) {
                // Turning a detection off also sends a push-off for its notify row, then collapses
                // its panel; for move with value 0 this sends "move_push" 0 and animates the
                // height from moveLayoutHeight to 0. Human detection has no panel or notify row,
                // so it only updates its switch.
                if (value == 0) sendNotifyPush(ViewFinder.getView(R.id.ev_move_notify), "move_push", 0);
                setLayoutExpanded(1 == value, (ViewGroup) ViewFinder.getView(R.id.ll_move_detection), moveLayoutHeight);
            } else if ("voice_check_switch".equals(name)) {
                if (value == 0) sendNotifyPush(ViewFinder.getView(R.id.ev_voice_notify), "voice_push", 0);
                setLayoutExpanded(1 == value, (ViewGroup) ViewFinder.getView(R.id.ll_voice_detection), voiceLayoutHeight);
            } else if ("cry_check_switch".equals(name)) {
                if (value == 0) sendNotifyPush(ViewFinder.getView(R.id.ev_cry_notify), "cry_push", 0);
                setLayoutExpanded(1 == value, (ViewGroup) ViewFinder.getView(R.id.ll_cry_detection), cryLayoutHeight);
            }
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Dismisses the loading shown by loadDetectionSwitches; an empty value leaves its row
     * untouched.
     */
    private void onDetectionSettingsLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String moveValue = MapUtils.getString(response.getResultMap(), "move_check_switch");
            if (!StringUtils.isEmpty(moveValue)) {
                ((EntryView) ViewFinder.getView(R.id.ev_move_detection)).setSwitchIsOpen(1 == Integer.valueOf(moveValue));
                // Only an on value expands the panel from 0 to its measured height; an off value
                // leaves it collapsed.
                if (1 == Integer.valueOf(moveValue))
                    setLayoutExpanded(true, (ViewGroup) ViewFinder.getView(R.id.ll_move_detection), moveLayoutHeight);
            }
            if (DeviceModel.hasVoicesDetect(deviceBean.getDeviceType())) {
                String voiceValue = MapUtils.getString(response.getResultMap(), "voice_check_switch");
                if (!StringUtils.isEmpty(voiceValue)) {
                    ((EntryView) ViewFinder.getView(R.id.ev_voices_detection)).setSwitchIsOpen(1 == Integer.valueOf(voiceValue));
                    if (1 == Integer.valueOf(voiceValue))
                        setLayoutExpanded(true, (ViewGroup) ViewFinder.getView(R.id.ll_voice_detection), voiceLayoutHeight);
                }
            }
            if (DeviceModel.hasCryDetect(deviceBean.getDeviceType())) {
                String cryValue = MapUtils.getString(response.getResultMap(), "cry_check_switch");
                if (!StringUtils.isEmpty(cryValue)) {
                    ((EntryView) ViewFinder.getView(R.id.ev_cry_detection)).setSwitchIsOpen(1 == Integer.valueOf(cryValue));
                    if (1 == Integer.valueOf(cryValue))
                        setLayoutExpanded(true, (ViewGroup) ViewFinder.getView(R.id.ll_cry_detection), cryLayoutHeight);
                }
            }
        } else {
            showToast(status.getMessage());
        }
    }

    private void sendNotifySwitch(View toggleView, int value, ApiResponse response) {
        // Parses the push-config reply and passes the sent value on to the result handler.
        ApiClient2.getInstance().parseResult(response, status -> onNotifySwitchResult(toggleView, value, status));
    }

    private void onNotifySwitchResult(View toggleView, int value, ResultCodes.ResultStatus status) {
        // Closes any dialog shown through DialogHelper before showing the result.
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) toggleView).setSwitchIsOpen(1 == value);
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_move_detection_hours) {
            //设置移动侦测时间段
            hoursTarget = 0;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            // All three hours rows send the same extras; only hoursTarget tells their results
            // apart.
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", useDefaultPermission);
            startActivityForResult(intent, 1);

        } else if (view.getId() == R.id.ev_voice_detection_hours) {
            //设置声音侦测时间段
            hoursTarget = 1;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", useDefaultPermission);
            startActivityForResult(intent, 1);

        } else if (view.getId() == R.id.ev_voice_sensibility_detection) {
            // Opens the sensibility screen with request code 2.
            hoursTarget = 1;
            Intent intent = new Intent(this, SensibilityActivity.class);
            startActivityForResult(intent, 2);

        } else if (view.getId() == R.id.ev_cry_detection_hours) {
            //设置哭声侦测时间段
            hoursTarget = 2;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", useDefaultPermission);
            startActivityForResult(intent, 1);

        } else if (view.getId() == R.id.ev_music) {
            //提示音设置
            if (deviceBean != null) {
                Intent intent = new Intent(this, MusicActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("intent_string", getIntent().getStringExtra("intent_string"));
                startActivityForResult(intent, 3);
            }
        } else if (view.getId() == R.id.ev_not_at_home) {
            //有人在家
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", "NOT_AT_HOME");
            intent.putExtra("IS_OPEN", notAtHomeOpen);
            startActivityForResult(intent, 4);
        } else if (view.getId() == R.id.ev_auto_alarm) {
            //自动布防
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("IS_OPEN", autoAlarmOpen);
            intent.putExtra("ALARM_URL", alarmUrl);
            intent.putExtra("intent_string", "AUTO_ALARM");
            startActivityForResult(intent, 4);

        } else if (view.getId() == R.id.ev_detection_rect) {
            //检测区域
            Intent intent = new Intent(this, DetectionAreaActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Started without a result, so nothing here refreshes after the area screen closes.
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so data is read only for confirmed results.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) {
            if (0 == hoursTarget) {
                // A missing extra counts as true, which shows the day-detection text.
                useDefaultPermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) ViewFinder.getView(R.id.ev_move_detection_hours)).setRightText(getString(useDefaultPermission ? R.string.day_detection : R.string.custom_detection));
            } else if (1 == hoursTarget) {
                useDefaultPermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) ViewFinder.getView(R.id.ev_voice_detection_hours)).setRightText(getString(useDefaultPermission ? R.string.day_detection : R.string.custom_detection));
            } else if (2 == hoursTarget) {
                useDefaultPermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) ViewFinder.getView(R.id.ev_cry_detection_hours)).setRightText(getString(useDefaultPermission ? R.string.day_detection : R.string.custom_detection));
            }

        } else if (requestCode == 2) {
            if (0 == hoursTarget) {

            } else if (1 == hoursTarget) {

            } else if (2 == hoursTarget) {

            }

        } else if (requestCode == 3) {
            // The chosen sound name returns in "intent_string" and replaces the row's text when it
            // is not empty.
            String name = data.getStringExtra("intent_string");
            if (!StringUtils.isEmpty(name))
                ((EntryView) ViewFinder.getView(R.id.ev_music)).setRightText(name);
        } else if (requestCode == 4) {
            // The switch screen may have changed not-at-home or auto-alarm, so the push settings
            // are reloaded to refresh the fields and row texts.
            loadNotifySettings();
        }
    }
}
