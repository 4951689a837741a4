/*
 * Shows a device's power-save switch, lets the user toggle it, and returns the latest setting to
 * the caller. The "POWER_STATUS" extra sets the switch at once, and a power_save query then
 * replaces it with the device's value when the query succeeds. Toggling sends power_save as 1 or
 * 0, and the stored status and the switch change only after the device confirms. Both back paths
 * return the current status in "POWER_STATUS" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

/**
 * 低电量模式
 */

public class PowerModeActivity extends BaseActivity implements EntryView.EntryListener {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;
    /**
     * Last known power_save value: 1 shows the switch on, and any other value shows it off. It
     * starts from the caller's extra, or 0 if that extra is absent.
     */
    public int powerStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_power_mode;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        powerStatus = getIntent().getIntExtra("POWER_STATUS", 0);
    }

    public final void loadPowerStatus() {
        //查询当前设置
        String commands = CommandBuilder.buildQuery("power_save");
        ApiClient2.getInstance().getDeviceParams("PowerModeActivity", deviceBean.getCameraId(), commands, res -> fetchPowerStatus(res));
    }

    private void fetchPowerStatus(ApiResponse res) {
        ApiClient2.getInstance().handleResult(res, resultStatus -> onPowerStatusLoaded(res, resultStatus));
    }

    private void onPowerStatusLoaded(ApiResponse res, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String status = MapUtils.getString(res.getResultMap(), "power_save");
            if (!StringUtils.isEmpty(status)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric reply. A reply of
                // "2" is stored as 2 and turns the switch off.
                powerStatus = Integer.valueOf(status);
                ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == Integer.valueOf(status));
            }
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    /**
     * The switch view is carried through both callbacks so the confirmed state is applied to the
     * same row; loading is dismissed before the result is checked.
     */
    public final void updatePowerSetting(final View mSwitch, final String property, final int status) {
        //设置当前选择的模式
        showLoading();
        String commands = CommandBuilder.buildSet(property, status);
        ApiClient2.getInstance().setDeviceParams("PowerModeActivity", deviceBean.getCameraId(), commands, res -> savePowerSwitch(status, mSwitch, res));
    }

    private void savePowerSwitch(int status, View mSwitch, ApiResponse res) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(res, resultStatus -> onPowerSwitchSaved(status, mSwitch, resultStatus));
    }

    private void onPowerSwitchSaved(int status, View mSwitch, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // On failure this method changes neither powerStatus nor the switch.
            powerStatus = status;
            ((EntryView) mSwitch).setSwitchIsOpen(1 == status);
        } else {
            showToast(resultStatus.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("POWER_STATUS", powerStatus);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_power_mode_sel) {
            Intent intent = new Intent(this, ModeSelActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Mode selection is started without a request code, so its outcome is not read back
            // here.
            startActivity(intent);
        }
    }

    /**
     * The switch reflects the caller's status right away, before the query reply arrives.
     */
    @Override
    public void initData() {
        ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == powerStatus);

        loadPowerStatus();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.low_ele));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                // Mirrors onBackPressed, so the nav-bar back button returns the same status extra.
                Intent intent = new Intent();
                intent.putExtra("POWER_STATUS", powerStatus);
                setResult(RESULT_OK, intent);
                this.finish();
            }
        });
        ((EntryView) viewFinder.getView(R.id.tv_power_notify)).setListener(this);
        viewFinder.setOnClickListener(R.id.tv_power_mode_sel, this);
    }


    @Override
    public void onSwitchChanged(final View mSwitch, final boolean isChecked) {
        updatePowerSetting(mSwitch, "power_save", isChecked ? 1 : 0);
    }
}
