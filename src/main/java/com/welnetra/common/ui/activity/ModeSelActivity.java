/*
 * Lets the user switch a camera's power-saving setting from two toggle entries. initData queries
 * the current value through ApiClient2 and shows it. Each toggle change sends a set command for
 * the same "power_save" key, and once the device confirms, the toggled entry is redrawn. Every
 * reply passes through handleResponse, which turns the ApiResponse into a ResultStatus before the
 * result methods run. Both the query and the set calls take the camera id from cameraBean, which
 * is read from the intent.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;

public class ModeSelActivity extends BaseActivity implements EntryView.EntryListener {

    public CommonNavBar navBar;
    public DeviceBean cameraBean;

    @Override
    public int getLayoutId() { return R.layout.activity_mode_sel; }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // Comes from the "intent_bean" extra. queryPowerMode and sendPowerMode both call
        // getCameraId on it, so it must be present.
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    public final void queryPowerMode() {
        String command = CommandBuilder.buildQueryCommand("power_save");
        ApiClient2.getInstance().queryPowerSetting("PowerModeActivity", cameraBean.getCameraId(), command,
                this::onPowerSaveRequest);
    }

    private void onPowerSaveRequest(ApiResponse response) {
        // The response is captured in the lambda so the success branch can read its result map
        // once the status is known.
        ApiClient2.getInstance().handleResponse(response, result -> onPowerSaveResult(response, result));
    }

    private void onPowerSaveResult(ApiResponse response, ResultCodes.ResultStatus result) {
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            String power_save = MapUtils.getValue(response.getResultMap(), "power_save");
            showPowerSave(power_save);
        } else {
            showToast(result.getMessage());
        }
    }

    private void showPowerSave(String power_save) {
        // An empty or absent value leaves the switch as it is. Otherwise the text is parsed as an
        // integer and only 1 turns the switch on, so "0" or "2" both show it off.
        if (StringUtils.isEmpty(power_save)) return;
        EntryView powerSave = viewFinder.getView(R.id.tv_detection_notify);
        powerSave.setSwitchIsOpen(1 == Integer.valueOf(power_save));
    }

    public final void sendPowerMode(View view, String key, int value) {
        showLoading();
        String command = CommandBuilder.buildSetCommand(key, value);
        ApiClient2.getInstance().sendCommand("PowerModeActivity", cameraBean.getCameraId(), command,
                response -> onSwitchRequest(view, value, response));
    }

    private void onSwitchRequest(View view, int value, ApiResponse response) {
        // Loading is closed before the reply is examined, so it closes on success and failure
        // alike.
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response, result -> onSwitchSetResult(view, value, result));
    }

    private void onSwitchSetResult(View view, int value, ResultCodes.ResultStatus result) {
        // On success the toggled entry shows the confirmed state. Value 1 on the general entry
        // gives true != false, which is on. Value 1 on the high-performance entry gives true !=
        // true, which is off, and this mirrors the inversion in onSwitchChanged. On failure only a
        // toast is shown.
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen((1 == value) != (view.getId() == R.id.tv_high_model));
        } else {
            showToast(result.getMessage());
        }
    }

    // 开关状态变化事件：当用户切换开关时，将开关状态同步到摄像头设置
    @Override
    public void onSwitchChanged(View view, boolean open) {
        // true is sent as 1 and false as 0, matching the read side, where only 1 means on.
        // The high-performance entry is the opposite of power saving, so its state is inverted.
        boolean save = (view.getId() == R.id.tv_high_model) ? !open : open;
        sendPowerMode(view, "power_save", save ? 1 : 0);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void initData() {
        queryPowerMode();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.power_mode_sel));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));

        EntryView general = viewFinder.getView(R.id.tv_general);
        // Both entries report changes to this activity's onSwitchChanged, which tells them apart
        // by view id.
        general.setListener(this);
        EntryView high_model = viewFinder.getView(R.id.tv_high_model);
        high_model.setListener(this);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

}
