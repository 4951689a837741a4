/*
 * Manages a camera's pan-tilt automation switches: movement tracking, auto cruise and, for devices
 * accepted by DeviceModel.isQT2, voice location. initData queries the track pair and the cruise
 * state from the server and sets the switches. Toggling a switch sends a command, and its result
 * handler sets or reverts the switch. The three switches are kept mutually exclusive on the
 * client: turning one on while another is on is undone with a tip and no command is sent. Each
 * response passes through ApiClient2.handleResponse before its result handler runs.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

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
 * 云台设置
 */
public class SwitchActivity extends BaseActivity implements EntryView.EntryListener {

    public DeviceBean camera;

    /*===============================实现方法====================================*/

    @Override
    public int getLayoutId() {
        return R.layout.activity_switch;
    }

    @Override
    public void initView() {
        // The camera bean must be present, since isQT2 and every request read from it.
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        CommonNavBar navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,getString(R.string.cloud_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        ((EntryView) viewFinder.getView(R.id.ev_track)).setListener(this);
        ((EntryView) viewFinder.getView(R.id.ev_cruise)).setListener(this);
        // The voice location entry is shown and listened to only for these device types.
        if (DeviceModel.isQT2(camera.getDeviceType())) {
            viewFinder.setVisible(R.id.ev_voice_location, true);
            ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setListener(this);
        }
    }

    @Override
    public void initData() {
        loadTrackStatus();
        loadCruiseStatus();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.ev_track) {
            // Example: switching tracking on while cruise is on sets tracking back off and shows
            // the tip without a request; switching it off always sends 0.
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_cruise)).isChecked() ||
                    ((EntryView) viewFinder.getView(R.id.ev_voice_location)).isChecked())) {
                ((EntryView) viewFinder.getView(R.id.ev_track)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                // Tracking and voice location share setTrackSwitch and differ only by the switch
                // name.
                setTrackSwitch("move_track_switch", isChecked ? 1 : 0);
            }
        } else if (id == R.id.ev_voice_location) {
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_track)).isChecked() || ((EntryView) viewFinder.getView(R.id.ev_cruise)).isChecked())) {
                ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                setTrackSwitch("sound_track_switch", isChecked ? 1 : 0);
            }
        } else if (id == R.id.ev_cruise) {
            if (isChecked && (((EntryView) viewFinder.getView(R.id.ev_track)).isChecked() || ((EntryView) viewFinder.getView(R.id.ev_voice_location)).isChecked())) {
                ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(!isChecked);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                setCruiseSwitch(isChecked ? 1 : 0);
            }
        }
    }

    private void onCruiseStatusLoaded(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String cruise = MapUtils.getString(response.getResultMap(), "cruise");
            if (!StringUtils.isEmpty(cruise)) {
                // Integer.valueOf throws NumberFormatException if the value is not a whole number;
                // only 1 turns the switch on.
                int cruise_ = Integer.valueOf(cruise);
                ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(1 == cruise_);
            }
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    private void onCruiseSetResult(int cruise, ResultCodes.ResultStatus resultStatus) {
        // Closes the dialog opened in setCruiseSwitch.
        DialogHelper.getInstance().dismiss();
        // SUCCESS keeps the requested state and FAIL reverts it; any other status leaves the
        // switch as the user set it.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(1 == cruise);
        } else if (resultStatus == ResultCodes.ResultStatus.FAIL) {
            ((EntryView) viewFinder.getView(R.id.ev_cruise)).setSwitchIsOpen(1 != cruise);
            showToast(resultStatus.getMessage());
        }
    }

    private void onTrackSetResult(String trackType, int enable, ResultCodes.ResultStatus resultStatus) {
        // The switch name picks the entry: move_track_switch maps to tracking, and any other name
        // to voice location.
        EntryView entry = viewFinder.getView("move_track_switch".equals(trackType) ? R.id.ev_track : R.id.ev_voice_location);
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            entry.setSwitchIsOpen(1 == enable);
        } else {
            // Unlike the cruise handler, every non-success status reverts the switch.
            entry.setSwitchIsOpen(1 != enable);
            showToast(resultStatus.getMessage());
        }

    }

    /*================================逻辑处理====================================*/

    /**
     * 加载-移动追踪状态
     */
    public final void loadTrackStatus() {
        // Queries both track switches in one request; onTrackStatusLoaded reads each value
        // separately and skips an empty one.
        String switchName = CommandBuilder.buildTrackQuery("move_track_switch", "sound_track_switch");
        ApiClient2.getInstance().fetchTrackStatus("SwitchActivity", camera.getCameraId(), switchName,
                (response) -> requestTrackStatus(response));
    }

    private void requestTrackStatus(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onTrackStatusLoaded(response, resultStatus));
    }

    private void onTrackStatusLoaded(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        // No loading indicator is shown for this query, unlike the cruise query.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String move_track_switch = MapUtils.getString(response.getResultMap(), "move_track_switch");
            if (!StringUtils.isEmpty(move_track_switch)) {
                int move_track_switch_ = Integer.valueOf(move_track_switch);
                ((EntryView) viewFinder.getView(R.id.ev_track)).setSwitchIsOpen(1 == move_track_switch_);
            }
            String sound_track_switch = MapUtils.getString(response.getResultMap(), "sound_track_switch");
            if (!StringUtils.isEmpty(sound_track_switch)) {
                int sound_track_switch_ = Integer.valueOf(sound_track_switch);
                ((EntryView) viewFinder.getView(R.id.ev_voice_location)).setSwitchIsOpen(1 == sound_track_switch_);
            }
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    /**
     * 设置追踪开关
     *
     * @param switchType 开关名称
     * @param enable     （0 or 1）
     */
    public final void setTrackSwitch(String switchType, int enable) {
        // The loading indicator is closed in sendTrackCommand before the response is handled.
        showLoading();
        String switchName = CommandBuilder.buildTrackCommand(switchType, enable);
        ApiClient2.getInstance().requestTrackSetting("SwitchActivity", camera.getCameraId(), switchName,
                (response) -> sendTrackCommand(switchType, enable, response));
    }

    private void sendTrackCommand(String switchType, int enable, ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response,
                (resultStatus) -> onTrackSetResult(switchType, enable, resultStatus));
    }

    /**
     * 加载-自动巡航状态
     */
    public final void loadCruiseStatus() {
        // dismissLoading in onCruiseStatusLoaded ends this on either outcome.
        showLoading();
        ApiClient2.getInstance().fetchCruiseStatus("SwitchActivity", camera.getCameraId(),
                (response) -> requestCruiseStatus(response));
    }

    private void requestCruiseStatus(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onCruiseStatusLoaded(response, resultStatus));
    }

    /**
     * 设置巡航开关
     *
     * @param switchType （0 or 1）
     */
    public final void setCruiseSwitch(int switchType) {
        // Opens a DialogHelper dialog instead of showLoading; onCruiseSetResult dismisses it.
        DialogHelper.getInstance().show(this);
        ApiClient2.getInstance().requestCruise("SwitchActivity", camera.getCameraId(), switchType,
                (response) -> sendCruiseCommand(switchType, response));
    }

    private void sendCruiseCommand(int switchType, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,
                (resultStatus) -> onCruiseSetResult(switchType, resultStatus));
    }

}
