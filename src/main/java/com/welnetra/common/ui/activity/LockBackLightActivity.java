/*
 * Reads and sets a device's display_light_value through a seek bar. initData fetches the current
 * value, showing loading until the response arrives, then moves the bar to it. Dragging updates
 * lightValue, and releasing the bar sends that value to the device and toasts the result message.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

public class LockBackLightActivity extends BaseActivity implements OnSeekChangeListener {

    public IndicatorSeekBar seekBar;
    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    public int lightValue = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_back_light;
    }

    @Override
    public void initView() {
        // The bean must come from the intent, since both requests use its camera id.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_back_light_reg));
        navBar.setOnNavBarClick(action -> onNavAction(action));
        seekBar = viewFinder.getView(R.id.thumb_seekBar);
        seekBar.setOnSeekChangeListener(this);
    }

    private void onNavAction(CommonNavBar.NavAction navAction) {
        // Only the left nav action is handled, and it closes the screen.
        if (CommonNavBar.NavAction.LEFT_FIRST == navAction) {
            finish();
        }
    }

    @Override
    public void initData() {
        loadLightValue();
    }

    public final void loadLightValue() {
        showLoading();
        ApiClient2.getInstance().getSetting("LockBackLightActivity",deviceBean.getCameraId(), CommandBuilder.buildParam("display_light_value"), response -> {
            handleLoadResponse(response);
        });
    }

    private void handleLoadResponse(ApiResponse response) {
        ApiClient2.getInstance().request(response, resultStatus -> {
            onLoadResult(response,resultStatus);
        });
    }

    private void onLoadResult(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String value = MapUtils.getString(response.getResultMap(), "display_light_value");
            // The value arrives as text and is parsed as a decimal int; for example "60" puts the
            // bar at 60.
            lightValue = Integer.valueOf(value);
            seekBar.setProgress(lightValue);
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Progress is read from the bar field rather than seekParams, so lightValue follows the
        // latest position.
        lightValue = seekBar.getProgress();
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    // called when the user releases the seek bar
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Only the release sends a request, so one drag sends one value.
        applyLightValue(lightValue);
    }


    public final void applyLightValue(int value) {
        showLoading();
        String param = CommandBuilder.buildIntParam("display_light_value", value);
        ApiClient2.getInstance().setSetting("LockBackLightActivity",deviceBean.getCameraId(), param, response -> {
            handleSaveResponse(response);
        });
    }

    private void handleSaveResponse(ApiResponse response) {
        ApiClient2.getInstance().request(response, resultStatus -> {
            onSaveResult(resultStatus);
        });
    }

    private void onSaveResult(ResultCodes.ResultStatus resultStatus) {
        // Both success and failure show the status message as a toast.
        dismissLoading();
        showToast(resultStatus.getMessage());
    }
}
