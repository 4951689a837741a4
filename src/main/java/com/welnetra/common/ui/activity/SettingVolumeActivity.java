/*
 * Reads a camera's volume from the device when the screen opens and writes a new value back when
 * the user releases a seek bar. getVolume and setVolume both use mCamera, which initView fills
 * from the intent, so initView has to run before either is called. While the bar is dragged,
 * onSeeking only caches the progress in volume. onStopTrackingTouch then sends that cached value
 * once per drag. A failed write shows a toast, while a failed read is ignored and leaves the bar
 * where it was.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

public class SettingVolumeActivity extends BaseActivity implements OnSeekChangeListener {

    public static final String TAG = SettingVolumeActivity.class.getName();
    /**
     * Last progress seen while dragging and the value sent on release. It starts at 0 and is not
     * updated when a value is loaded from the device.
     */
    public int volume = 0;

    public DeviceBean mCamera;
    public IndicatorSeekBar volumeSeekBar;
    public CommonNavBar navBar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting_volume;
    }

    @Override
    public void initView() {
        // Both device calls dereference mCamera, so the "intent_bean" extra is required for this
        // screen to work.
        mCamera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_volume));
        navBar.setOnNavBarClick(this::handleNavClick);
        volumeSeekBar = viewFinder.getView(R.id.thumb_seekBar);
        volumeSeekBar.setThumbDrawable(getResources().getDrawable(R.drawable.shape_blue_dot));
        volumeSeekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void initData() {
        getVolume();
    }

    private void handleNavClick(CommonNavBar.NavAction action) {
        if (CommonNavBar.NavAction.LEFT_FIRST == action) {
            finish();
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Only caches the value. No request goes out per step, so a drag produces one write
        // instead of dozens.
        volume = volumeSeekBar.getProgress();

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // The int is turned into text, e.g. 35 becomes "35", because buildSetText takes a string
        // value.
        setVolume(volume + "");
    }

    @Override
    public void onClick(View v) {

    }

    /*************************************
     * 获取音量
     * *******************************************/
    public final void getVolume() {
        String jsonStr = CommandBuilder.buildGet("volume_number");
        ApiClient2.getInstance().getDeviceProperties(TAG, mCamera.getCameraId(), jsonStr, response ->
                loadVolume(response));
    }

    private void loadVolume(ApiResponse response) {
        // checkResult turns the raw response into a status and hands both to applyVolumeResult.
        ApiClient2.getInstance().checkResult(response, status -> applyVolumeResult(response, status));
    }

    private void applyVolumeResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String volumeNumber = MapUtils.getString(response.getResultMap(), "volume_number");
            // An absent or empty "volume_number" leaves the bar at its current position.
            if (!StringUtils.isEmpty(volumeNumber)) {
                // This local shadows the volume field, so the field keeps its old value until the
                // user drags again.
                int volume = Integer.parseInt(volumeNumber);
                volumeSeekBar.setProgress(volume);
            }
        }
    }

    public final void setVolume(String progress) {
        String jsonStr = CommandBuilder.buildSetText("volume_number", progress);
        ApiClient2.getInstance().setDeviceProperties(TAG, mCamera.getCameraId(), jsonStr, response ->
                ApiClient2.getInstance().checkResult(response, status -> {
                    // Only a non-success status is surfaced. On success nothing happens, and the
                    // bar keeps the position the user chose.
                    if (status != ResultCodes.ResultStatus.SUCCESS){
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }

}
