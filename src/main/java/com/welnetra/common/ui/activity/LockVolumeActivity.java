/*
 * Lets the user pick one of four fixed lock volume levels and writes the choice to the device.
 * initData queries the "lock_volume_value" attribute and marks the row that matches the reported
 * level. A tap on any level row clears all marks, picks that row's level and sends it, and the
 * page closes once the device accepts it. The levels are 0 for mute, 30 for low, 60 for middle and
 * 90 for high, and volumeLevel holds the last one read or chosen.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.MapUtils;

public class LockVolumeActivity extends BaseActivity {

    /**
     * Device whose camera id addresses the query and the set, read from the "intent_bean" extra.
     */
    public DeviceBean cameraInfo;
    public CommonNavBar navBar;
    /**
     * Last level read from the device or picked by a tap. It starts at 0, so an empty first reply
     * leaves it at 0 and marks mute.
     */
    public int volumeLevel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_volume;
    }

    @Override
    public void initData() {
        // Uses cameraInfo, which initView sets from the intent, so it relies on initView having
        // run first.
        getFunction();
    }

    @Override
    public void initView() {
        cameraInfo = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_voice));
        navBar.setOnNavBarClick((action) -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
        ViewFinder.setOnClickListener(R.id.tv_volume_high, this);
        ViewFinder.setOnClickListener(R.id.tv_volume_middle, this);
        ViewFinder.setOnClickListener(R.id.tv_volume_low, this);
        ViewFinder.setOnClickListener(R.id.tv_volume_mute, this);
    }

    public final void getFunction() {
        showLoading();
        ApiClient2.getInstance().queryAttributes("LockVolumeActivity", cameraInfo.getCameraId(), CommandBuilder.buildQuery("lock_volume_value"), (response) -> {
            ApiClient2.getInstance().checkResult(response, (ResultStatus status) -> {
                dismissLoading();
                if (status == ResultStatus.SUCCESS) {
                    String function_value = MapUtils.getString(response.getResultMap(), "lock_volume_value");
                    // An empty value skips parsing and keeps the previous volumeLevel, which still
                    // decides the marked row below.
                    if (!TextUtils.isEmpty(function_value)) {
                        volumeLevel = Integer.valueOf(function_value);
                    }
                    // Only the exact values 0, 30, 60 and 90 mark a row. Any other level, such as
                    // 50, leaves all four rows unmarked.
                    if (volumeLevel == 0) {
                        ViewFinder.setDrawable(R.id.tv_volume_mute, getDrawable(R.drawable.equipment_icon_select));
                    } else if (30 == volumeLevel) {
                        ViewFinder.setDrawable(R.id.tv_volume_low, getDrawable(R.drawable.equipment_icon_select));
                    } else if (60 == volumeLevel) {
                        ViewFinder.setDrawable(R.id.tv_volume_middle, getDrawable(R.drawable.equipment_icon_select));
                    } else if (90 == volumeLevel) {
                        ViewFinder.setDrawable(R.id.tv_volume_high, getDrawable(R.drawable.equipment_icon_select));
                    }
                } else {
                    showToast(status.getMessage());
                }
            });
        });
    }

    public final void editFunction(int level) {
        showLoading();
        // The level is sent as a string, so 60 becomes "60", unlike the integer the switch page
        // sends.
        ApiClient2.getInstance().setAttributes("LockVolumeActivity", cameraInfo.getCameraId(), CommandBuilder.buildSet("lock_volume_value", String.valueOf(level)), (response) -> {
            ApiClient2.getInstance().checkResult(response, (status) -> {
                dismissLoading();
                if (status == ResultStatus.SUCCESS) {
                    // Marks the chosen row again after success, because onClick cleared all four
                    // marks before the request.
                    if (level == 0) {
                        ViewFinder.setDrawable(R.id.tv_volume_mute, getDrawable(R.drawable.equipment_icon_select));
                    } else if (30 == level) {
                        ViewFinder.setDrawable(R.id.tv_volume_low, getDrawable(R.drawable.equipment_icon_select));
                    } else if (60 == level) {
                        ViewFinder.setDrawable(R.id.tv_volume_middle, getDrawable(R.drawable.equipment_icon_select));
                    } else if (90 == level) {
                        ViewFinder.setDrawable(R.id.tv_volume_high, getDrawable(R.drawable.equipment_icon_select));
                    }
                    // On success the page closes. On failure a toast shows and all rows stay
                    // cleared.
                    finish();
                } else {
                    showToast(status.getMessage());
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All marks are cleared first, so at most one row shows as selected after the reply.
        ViewFinder.clearDrawable(R.id.tv_volume_high);
        ViewFinder.clearDrawable(R.id.tv_volume_middle);
        ViewFinder.clearDrawable(R.id.tv_volume_low);
        ViewFinder.clearDrawable(R.id.tv_volume_mute);
        if (id == R.id.tv_volume_high) {
            volumeLevel = 90;
        } else if (id == R.id.tv_volume_middle) {
            volumeLevel = 60;
        } else if (id == R.id.tv_volume_low) {
            volumeLevel = 30;
        } else if (id == R.id.tv_volume_mute) {
            volumeLevel = 0;
        }
        // A click from any view other than the four rows still resends the current volumeLevel.
        editFunction(volumeLevel);
    }
}
