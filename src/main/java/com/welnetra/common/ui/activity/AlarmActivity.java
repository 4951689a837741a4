/*
 * Shows and changes a device's alarm mode and its alarm notification switch. Each onResume
 * re-reads both values from the device with a query for "alarm_mode" and "alarm_notify", and
 * onStateLoaded marks the matching mode and sets the switch. Taps send one set command through
 * setAlarmSetting and update the view at once, without waiting for the reply. The alarm plan row
 * is shown only for devices of type "RA2" and opens AlarmPlanActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

public class AlarmActivity extends BaseActivity {


    /**
     * Passed as the request tag on every device query and set call.
     */
    public String tag = AlarmActivity.class.getName();
    public CommonNavBar navBar;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    public void initParams() {
        super.initParams();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initViews() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_notification));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.setOnClickListener(R.id.alarm_open_lay, this);
        viewFinder.setOnClickListener(R.id.alarm_close_lay, this);
        viewFinder.setOnClickListener(R.id.alarm_plan_lay, this);
        viewFinder.setOnClickListener(R.id.open_iv, this);
        viewFinder.setOnClickListener(R.id.close_iv, this);
        viewFinder.setOnClickListener(R.id.plan_iv, this);
        viewFinder.setOnClickListener(R.id.notifi_switch, this);

        // The row is hidden for every other type id, so only "RA2" devices reach AlarmPlanActivity
        // from this screen.
        viewFinder.setVisible(R.id.alarm_plan_lay, "RA2".equals(deviceBean.getTypeId()));

    }

    @Override
    public void loadData() {

    }

    public void refreshState() {
        String commands = CommandBuilder.buildQuery("alarm_mode", "alarm_notify");
        // handleResult turns the reply into a status before onStateLoaded reads that same reply's
        // map.
        ApiClient2.getInstance().getDeviceParams(tag, deviceBean.getCameraId(), commands, res -> ApiClient2.getInstance().handleResult(res, resultStatus -> onStateLoaded(res, resultStatus)));
    }

    private void onStateLoaded(ApiResponse res, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String mode = MapUtils.getString(res.getResultMap(), "alarm_mode");
            // An empty mode leaves the current selection as it is, and a non-numeric one makes
            // Integer.valueOf throw. updateModeView reads 1 as closed, 2 as open and 3 as plan.
            if (!StringUtils.isEmpty(mode)) {
                updateModeView(Integer.valueOf(mode));
            }
            ((Switch) viewFinder.getView(R.id.notifi_switch)).setChecked("1".equals(MapUtils.getString(res.getResultMap(), "alarm_notify")));
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    private void setAlarmSetting(String property, int value) {
        String commands = CommandBuilder.buildSet(property, value);
        ApiClient2.getInstance().setDeviceParams(tag, deviceBean.getCameraId(), commands, res -> ApiClient2.getInstance().handleResult(res, resultStatus -> {
            // Only failures are reported. The caller has already changed the view, and the next
            // onResume reads the device state back.
            if (resultStatus != ResultCodes.ResultStatus.SUCCESS) {
                showToast(resultStatus.getMessage());
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The mode values sent are 2 for open, 1 for close and 3 for plan. The tapped view id goes
        // to updateModeView, which accepts ids as well as these values.
        if (v.getId() == R.id.alarm_open_lay || v.getId() == R.id.open_iv) {
            setAlarmMode(2);
            updateModeView(v.getId());
        } else if (v.getId() == R.id.alarm_close_lay || v.getId() == R.id.close_iv) {
            setAlarmMode(1);
            updateModeView(v.getId());
        } else if (v.getId() == R.id.alarm_plan_lay) {
            Intent intent = new Intent(this, AlarmPlanActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.plan_iv) {
            setAlarmMode(3);
            updateModeView(v.getId());
        } else if (v.getId() == R.id.notifi_switch) {
            // The switch has already flipped when the click arrives, so isChecked gives the new
            // state, sent as 1 or 0.
            onNotifiSwitched(((Switch) viewFinder.getView(R.id.notifi_switch)).isChecked());
        }
    }

    /** 通过id或模式值更新对应模式的显示 */
    public final void updateModeView(int id) {
        // Open and plan show the notification row and close hides it; an id matching no branch
        // changes nothing.
        if (id == R.id.alarm_open_lay || id == 2 || id == R.id.open_iv) {
            viewFinder.setSelected(R.id.open_iv, true);
            viewFinder.setSelected(R.id.close_iv, false);
            viewFinder.setSelected(R.id.plan_iv, false);
            viewFinder.setVisible(R.id.notifi_lay, true);
        } else if (id == R.id.alarm_close_lay || id == 1 || id == R.id.close_iv) {
            viewFinder.setSelected(R.id.open_iv, false);
            viewFinder.setSelected(R.id.close_iv, true);
            viewFinder.setSelected(R.id.plan_iv, false);
            viewFinder.setVisible(R.id.notifi_lay, false);
        } else if (id == R.id.plan_iv || id == 3) {
            viewFinder.setSelected(R.id.open_iv, false);
            viewFinder.setSelected(R.id.close_iv, false);
            viewFinder.setSelected(R.id.plan_iv, true);
            viewFinder.setVisible(R.id.notifi_lay, true);
        }
    }

    public final void showDefaultPlan() {

    }

    public final void showRa2Plan() {

    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateForDeviceType();
        // 刷新基本状态
        refreshState();
    }

    public final void updateForDeviceType() {
        // Like the check in initViews, this comparison accepts a null type id.
        if ("RA2".equals(deviceBean.getTypeId())) {
            showRa2Plan();
        } else {
            showDefaultPlan();
        }
    }

    public final void setAlarmMode(int mode) {
        setAlarmSetting("alarm_mode", mode);
    }

    /** 通知开关改变 */
    public void onNotifiSwitched(boolean isChecked) {
        setAlarmSetting("alarm_notify", isChecked ? 1 : 0);
    }
}
