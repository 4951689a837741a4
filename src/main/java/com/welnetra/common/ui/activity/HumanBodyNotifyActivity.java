/*
 * Settings screen for one device's human-body detection. It starts from the switch state and push
 * type passed in the intent. It then queries device properties through ApiClient2 for power save,
 * alarm sound and motion sensitivity. Each row opens a child screen with a request code from 1 to
 * 4. onActivityResult copies the returned value into the shared fields and its row label, and
 * those fields are passed to the next child screen. The sensitivity query runs again on every
 * resume.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.AnimatorLinearLayout;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.util.StringUtils;

/**
 * 人体感应通知
 */
public class HumanBodyNotifyActivity extends BaseActivity implements EntryView.EntryListener {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;
    public AnimatorLinearLayout animatorLayout;
    /**
     * A non-zero priSwitch means detection is on. pushType 1, 2 and 3 select the move, stay and
     * long-stay labels, and any other value shows "not notify".
     */
    public int priSwitch, pushType;
    public String alarmUrl;
    /**
     * 1 shows "open"; any other value shows "close". The value is passed to PowerModeActivity.
     */
    public int powerStatus;
    /**
     * Holds 1, 2 or 3 for low, middle or high. It is sent to and returned from
     * SelResponseRateActivity.
     */
    public int sensitivity = 1;//灵敏度

    @Override
    public int getLayoutId() {
        return R.layout.activity_human_body_notify;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        // initView, loadPowerSaveState and every request dereference it without a null check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        priSwitch = getIntent().getIntExtra("PRI_SWITCH", 0);
        pushType = getIntent().getIntExtra("PRI_PUSH", 0);
    }

    @Override
    public void initData() {
        // Posted to the layout's queue, so it runs after the current UI work and replaces the
        // "open" state that initView set with the priSwitch value.
        animatorLayout.post(this::refreshMoveSwitch);
        EntryView evMsgNotify = viewFinder.getView(R.id.ev_msg_notify);
        // For example, pushType 2 shows stay_notify, while 0 or 5 shows not_notify.
        evMsgNotify.setRightText(
                3 == pushType ? getString(R.string.long_time_stay_notify) :
                2 == pushType ? getString(R.string.stay_notify) : 1 == pushType ? getString(R.string.move_notify_lay) : getString(R.string.not_notify)
        );
        loadPowerSaveState();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.rip_detection));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            }
        });
        animatorLayout = viewFinder.getView(R.id.animator_layout);
        animatorLayout.setAutoAnimator(false);
        ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setSwitchIsOpen(true);
        ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setListener(this);
        viewFinder.setOnClickListener(R.id.ev_msg_notify, this);
        viewFinder.setOnClickListener(R.id.ev_auto_alarm_notify, this);
        viewFinder.setOnClickListener(R.id.ev_ele_notify, this);
        // The sensitivity row is shown and clickable only for doorbell device types.
        if (DeviceModel.isDoorbell(deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.ev_set_sensitivity, true);
            viewFinder.setOnClickListener(R.id.ev_set_sensitivity, this);
        }
    }

    public final void loadPowerSaveState() {
        // Both keys go in one query, and loadPowerSave reads both from the same result map.
        String command = CommandBuilder.buildQuery("power_save, stay_voice");
        ApiClient2.getInstance().getDeviceProperty("HumanBodyNotifyActivity", deviceBean.getCameraId(), command, (response) -> {
           loadPowerSave(response);
        });
    }

    /**
     * Called from onResume with "move_sensitive". loadSensitivity also reads "pri_switch" from
     * whatever the response contains.
     */
    public final void loadSensitivityState(String key) {
        String command = CommandBuilder.buildQuery(key);
        ApiClient2.getInstance().getDeviceProperty("HumanBodyNotifyActivity", deviceBean.getCameraId(), command, (response) -> {
            loadSensitivity(response);
        });
    }

    private void loadPowerSave(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (status) -> {
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                String proStatus = MapUtils.getString(response.getResultMap(), "power_save");
                String proAlarm = MapUtils.getString(response.getResultMap(), "stay_voice");
                if (!StringUtils.isEmpty(proStatus)) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric value.
                    powerStatus = Integer.valueOf(proStatus);
                    EntryView evEleNotify = viewFinder.getView(R.id.ev_ele_notify);
                    evEleNotify.setRightText(1 == powerStatus ? getString(R.string.is_open) : getString(R.string.close));
                }
                // Stored even when empty. An empty value shows "close" and leaves ALARM_URL out of
                // the intent sent to AutoAlarmActivity.
                alarmUrl = proAlarm;
                if (StringUtils.isEmpty(alarmUrl)) {
                    EntryView evAutoAlarmNotify = viewFinder.getView(R.id.ev_auto_alarm_notify);
                    evAutoAlarmNotify.setRightText(getString(R.string.close));
                } else {
                    EntryView evAutoAlarmNotify = viewFinder.getView(R.id.ev_auto_alarm_notify);
                    evAutoAlarmNotify.setRightText(getString(R.string.is_open));
                }
            } else {
                showToast(status.getMessage());
            }
        });
    }

    private void loadSensitivity(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (status) -> {
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                String proStatus = MapUtils.getString(response.getResultMap(), "pri_switch");
                if (!StringUtils.isEmpty(proStatus)) {
                    ((EntryView) viewFinder.getView(R.id.tv_detection_notify)).setSwitchIsOpen(1 == Integer.valueOf(proStatus));
                }
                String sensitivityStatus = MapUtils.getString(response.getResultMap(), "move_sensitive");
                // "1", "2" and "3" set low, middle and high. Any other string leaves both the
                // field and the label unchanged.
                if(sensitivityStatus.equals("1")){
                    EntryView tvSetSensitivity = viewFinder.getView(R.id.ev_set_sensitivity);
                     tvSetSensitivity.setRightText(getString(R.string.low_response_rate));
                    sensitivity=1;
                }else if(sensitivityStatus.equals("2")){
                    sensitivity=2;
                    EntryView tvSetSensitivity = viewFinder.getView(R.id.ev_set_sensitivity);
                    tvSetSensitivity.setRightText(getString(R.string.middle_response_rate));
                }else if(sensitivityStatus.equals("3")){
                    sensitivity=3;
                    EntryView tvSetSensitivity = viewFinder.getView(R.id.ev_set_sensitivity);
                    tvSetSensitivity.setRightText(getString(R.string.high_response_rate));
                }
            } else {
                showToast(status.getMessage());
            }
        });
    }


    /**
     * Only a priSwitch of 0 shows the switch as closed, so 1 and 2 both show it open.
     */
    private void refreshMoveSwitch() {
        ((EntryView) viewFinder.getView(R.id.ev_move_detection)).setSwitchIsOpen(0 != priSwitch);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Request codes 1 to 4 match the branches in onActivityResult, and each child screen
        // receives the current shared value.
        if (id == R.id.ev_msg_notify) {
            Intent intent = new Intent(this, MoveDetectActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("PRI_PUSH", pushType);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ev_auto_alarm_notify) {
            Intent intent = new Intent(this, AutoAlarmActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            if (!StringUtils.isEmpty(alarmUrl)) {
                intent.putExtra("ALARM_URL", alarmUrl);
            }
            startActivityForResult(intent, 2);
        } else if (id == R.id.ev_ele_notify) {
            Intent intent = new Intent(this, PowerModeActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("POWER_STATUS", powerStatus);
            startActivityForResult(intent, 3);
        } else if (id == R.id.ev_set_sensitivity) {
            Intent intent = new Intent(this, SelResponseRateActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("SENSITIVITYSTATUS", sensitivity);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onSwitchChanged(View v, boolean isOpen) {
        // On sends 2 and off sends 0. saveSwitch treats only 2 as open.
        saveSwitch(v, "pri_switch", isOpen?2:0);
    }

    /**
     * The loading indicator is dismissed when the response arrives, before its status is checked.
     * On success, the switch and the animated layout follow status. On failure, only a toast is
     * shown.
     */
    public final void saveSwitch(View view, String key, int status) {
        showLoading();
        String command = CommandBuilder.buildSet(key, status);
        ApiClient2.getInstance().setDeviceProperty("HumanBodyNotifyActivity", deviceBean.getCameraId(), command, (response) -> {
            dismissLoading();
            ApiClient2.getInstance().handleResponse(response, (result) -> {
                if (result == ResultCodes.ResultStatus.SUCCESS) {
                    ((EntryView) view).setSwitchIsOpen(2 == status);
                    animatorLayout.open2CloseAnimator(2 == status);
                } else {
                    showToast(result.getMessage());
                }
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, even if it carries data.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            pushType = data.getIntExtra("MOVE_SELECTED", 0);
            EntryView evMsgNotify = viewFinder.getView(R.id.ev_msg_notify);
            evMsgNotify.setRightText(
                    3 == pushType ? getString(R.string.long_time_stay_notify) :
                    2 == pushType ? getString(R.string.stay_notify) : 1 == pushType ? getString(R.string.move_notify_lay) : getString(R.string.not_notify)
            );
        } else if (requestCode == 2 && data != null) {
            alarmUrl = data.getStringExtra("ALARM_URL");
            if (StringUtils.isEmpty(alarmUrl)) {
                EntryView evAutoAlarmNotify = viewFinder.getView(R.id.ev_auto_alarm_notify);
                evAutoAlarmNotify.setRightText(getString(R.string.close));
            } else {
                EntryView evAutoAlarmNotify = viewFinder.getView(R.id.ev_auto_alarm_notify);
                evAutoAlarmNotify.setRightText(getString(R.string.is_open));
            }
        } else if (requestCode == 3 && data != null) {
            powerStatus = data.getIntExtra("POWER_STATUS", 0);
            EntryView evEleNotify = viewFinder.getView(R.id.ev_ele_notify);
            evEleNotify.setRightText(1 == powerStatus ? getString(R.string.is_open) : getString(R.string.close));
        }  else if (requestCode == 4 && data != null) {
            // Falls back to the current value. The label is not updated here; it is refreshed by
            // the sensitivity query in onResume, which runs after this callback.
            sensitivity = data.getIntExtra("SENSITIVITYSTATUS", sensitivity);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK the same way the nav bar's back button does.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after a child screen returns, so the sensitivity label
        // stays in step with the device.
        loadSensitivityState("move_sensitive");
    }
}
