/*
 * Shows a lock's or doorbell's push-notification switches and keeps them in line with the server.
 * readIntentData takes the bean, which setupViews needs to hide or relabel entries by device model
 * before it registers this activity as listener on each switch. bindDevice then fetches all nine
 * flags and sets each switch from its value. Toggling a switch sends only that switch's key with 1
 * or 0; the switch is set to the sent value on success, and a toast appears on failure. Both
 * requests address the child device id when present, otherwise the camera id.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

public class LockMsgNotifyActivity extends BaseActivity implements EntryView.EntryListener {

    /**
     * Tag used for both the fetch and the update requests.
     */
    public String TAG = LockMsgNotifyActivity.class.getName();

    public CommonNavBar navBar;

    public DeviceBean device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_notify;
    }

    @Override
    public void readIntentData() {
        super.readIntentData();
        // Read here rather than in bindDevice because setupViews inspects the device type.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void setupViews() {

        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.msg_notify));
        navBar.setOnNavBarClick(this::handleNavBarClick);
        // B1 hides the open-record, open-fail and door-voice entries and words its tips with the
        // door_voice_sel string. All other models use the door_lock string.
        if (DeviceModel.B1 == device.getDeviceType()) {
            viewFinder.setVisible(R.id.ev_open_record, false);
            viewFinder.setVisible(R.id.ev_open_lock_fail, false);
            viewFinder.setVisible(R.id.ev_door_voice, false);
            ((EntryView) viewFinder.getView(R.id.ev_lock_online)).setTwoText(getString(R.string.doorbell_offline), "");
            ((EntryView) viewFinder.getView(R.id.ev_low_power)).setTwoText("", getString(R.string.low_power_tips, getString(R.string.door_voice_sel)));
            ((EntryView) viewFinder.getView(R.id.ev_lock_online)).setTwoText("", getString(R.string.lock_online_tips, getString(R.string.door_voice_sel)));
            ((EntryView) viewFinder.getView(R.id.ev_anti_prying)).setTwoText("", getString(R.string.anti_prying_tips, getString(R.string.door_voice_sel)));
        } else {
            // The I10M series hides door voice. S50M is only checked inside that branch and also
            // hides the alarm entry while showing the key-open and combination-unlock entries.
            // I9MAX hides only door voice.
            if (DeviceModel.isI10MSeries(device.getDeviceType())) {
                viewFinder.setVisible(R.id.ev_door_voice, false);
                if (DeviceModel.isS50MSeries(device.getDeviceType())) {
                    viewFinder.setVisible(R.id.ev_lock_alarm_er, false);
                    viewFinder.setVisible(R.id.ev_key_open, true);
                    viewFinder.setVisible(R.id.ev_combination_unlock, true);
                }
            } else if (DeviceModel.isI9MAX(device.getDeviceType())) {
                viewFinder.setVisible(R.id.ev_door_voice, false);
            }
            ((EntryView) viewFinder.getView(R.id.ev_low_power)).setTwoText("", getString(R.string.low_power_tips, getString(R.string.door_lock)));
            ((EntryView) viewFinder.getView(R.id.ev_lock_online)).setTwoText("", getString(R.string.lock_online_tips, getString(R.string.door_lock)));
            ((EntryView) viewFinder.getView(R.id.ev_anti_prying)).setTwoText("", getString(R.string.anti_prying_tips, getString(R.string.door_lock)));
        }

        ((EntryView)viewFinder.getView(R.id.ev_open_record)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_low_power)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_lock_online)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_open_lock_fail)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_door_voice)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_anti_prying)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_move_notify)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_key_open)).setListener(this);
        ((EntryView)viewFinder.getView(R.id.ev_combination_unlock)).setListener(this);
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void bindDevice() {
        // With no bean, no settings are fetched and every switch keeps its layout default.
        if (device == null) {
            return;
        }

        fetchNotifySettings();
    }

    /**
     * 获取推送设置的开关状态
     */
    public final void fetchNotifySettings() {
        showLoading();

        String deviceId = TextUtils.isEmpty(device.getChildDeviceId()) ?
                device.getCameraId() : device.getChildDeviceId();
        ApiClient2.getInstance().getPushSettings(TAG, deviceId, this::handleNotifySettingsResponse);
    }

    private void handleNotifySettingsResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, resultStatus -> applyNotifySettings(response, resultStatus));
    }

    private void applyNotifySettings(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // Each flag is parsed with Integer.valueOf: 1 turns the switch on, and any other
            // number turns it off. A non-numeric value throws NumberFormatException and stops the
            // remaining switches from being set.
            String openPush = MapUtils.getString(response.getResultMap(), "open_push");
            ((EntryView)viewFinder.getView(R.id.ev_open_record)).setSwitchIsOpen( 1 == Integer.valueOf(openPush));

            String lowPowerPush = MapUtils.getString(response.getResultMap(), "battery_low_push");
            ((EntryView)viewFinder.getView(R.id.ev_low_power)).setSwitchIsOpen( 1 == Integer.valueOf(lowPowerPush));

            String movePush = MapUtils.getString(response.getResultMap(), "move_push");
            ((EntryView)viewFinder.getView(R.id.ev_move_notify)).setSwitchIsOpen( 1 == Integer.valueOf(movePush));

            String offlinePush = MapUtils.getString(response.getResultMap(), "offline_push");
            ((EntryView)viewFinder.getView(R.id.ev_lock_online)).setSwitchIsOpen( 1 == Integer.valueOf(offlinePush));

            String failPush = MapUtils.getString(response.getResultMap(), "fail_push");
            ((EntryView)viewFinder.getView(R.id.ev_open_lock_fail)).setSwitchIsOpen( 1 == Integer.valueOf(failPush));

            String bellPush = MapUtils.getString(response.getResultMap(), "bell_push");
            ((EntryView)viewFinder.getView(R.id.ev_door_voice)).setSwitchIsOpen( 1 == Integer.valueOf(bellPush));

            String breakPush = MapUtils.getString(response.getResultMap(), "break_push");
            ((EntryView)viewFinder.getView(R.id.ev_anti_prying)).setSwitchIsOpen( 1 == Integer.valueOf(breakPush));

            String keyPush = MapUtils.getString(response.getResultMap(), "key_push");
            ((EntryView)viewFinder.getView(R.id.ev_key_open)).setSwitchIsOpen( 1 == Integer.valueOf(keyPush));

            String indoorPush = MapUtils.getString(response.getResultMap(), "indoor_push");
            ((EntryView)viewFinder.getView(R.id.ev_combination_unlock)).setSwitchIsOpen( 1 == Integer.valueOf(indoorPush));
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
    }


    //开关状态变更
    @Override
    public void onSwitchChanged(View view, boolean isOpen) {
        // Maps each entry's view id to its server key and sends 1 for on and 0 for off. Views with
        // no branch here trigger no request.
        if (view.getId() == R.id.ev_open_record) {
            updateNotifySwitch(view, "open_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_low_power) {
            updateNotifySwitch(view, "battery_low_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_move_notify) {
            updateNotifySwitch(view, "move_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_lock_online) {
            updateNotifySwitch(view, "offline_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_open_lock_fail) {
            updateNotifySwitch(view, "fail_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_door_voice) {
            updateNotifySwitch(view, "bell_push", isOpen ? 1 : 0);

        } else if (view.getId() == R.id.ev_anti_prying) {
            updateNotifySwitch(view, "break_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_key_open) {
            updateNotifySwitch(view, "key_push", isOpen ? 1 : 0);
        } else if (view.getId() == R.id.ev_combination_unlock) {
            updateNotifySwitch(view, "indoor_push", isOpen ? 1 : 0);
        }
    }

    /**
     * 更新推送设置的开关状态
     */
    public final void updateNotifySwitch(final View view, String key, final int value) {
        // Every toggle shows its own spinner, which applySwitchResult dismisses when the reply
        // arrives.
        showLoading();

        String deviceId = TextUtils.isEmpty(device.getChildDeviceId()) ?
                device.getCameraId() : device.getChildDeviceId();
        // The value is sent as the string "1" or "0". The view and value are captured so the reply
        // can update the same switch.
        ApiClient2.getInstance().setPushSetting(TAG, deviceId, key, String.valueOf(value),
                response -> this.handleSwitchResponse(view, value, response));
    }

    private void handleSwitchResponse(final View view,  final int value, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response,
                resultStatus -> applySwitchResult(view, value, resultStatus));
    }

    private void applySwitchResult(View view, int value, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        // On failure this method only shows a toast and leaves the switch unchanged.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(value == 1);
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
