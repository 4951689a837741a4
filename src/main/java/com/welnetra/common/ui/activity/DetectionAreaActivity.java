/*
 * Lets the user mark a detection rectangle on a CoordinateView and saves it to the device as a
 * detection_area setting. CoordinateView reports each change through onAreaChanged, which caches
 * the corners. The nav bar's right text toggles editing, and when leaving edit mode it sends the
 * cached corners with saveDetectionArea. The stored area is queried once in initData, using the
 * camera read in initView.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CoordinateView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;

/**
 * 区域检测
 */
public class DetectionAreaActivity extends BaseActivity implements CoordinateView.CoordinateListener {
    public CommonNavBar navBar;
    public CoordinateView coordinateView;
    public DeviceBean camera;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detection_area;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Last corners reported by the view; they stay 0 until onAreaChanged is first called.
     */
    public float areaX1, areaY1, areaX2, areaY2;
    public boolean hasSelection;

    @Override
    public void onAreaChanged(float x1, float y1, float x2, float y2, boolean hasSelection) {
        areaX1 = x1;
        areaY1 = y1;
        areaX2 = x2;
        areaY2 = y2;
        this.hasSelection = hasSelection;
    }

    private void onDetectionAreaResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status
                -> handleDetectionAreaResult(response, status));
    }

    private void handleDetectionAreaResult(ApiResponse response, ResultStatus status) {
        // No loading indicator is dismissed here because queryDetectionArea shows none. A failure
        // shows the status message.
        if (status == ResultStatus.SUCCESS) {
            //获取检测区域
            Map<String, String> map = response.getResultMap();
            String area = MapUtils.getString(map, "detection_area");

        } else {
            showToast(status.getMessage());
        }
    }

    //region 保存区域设置
    private void onSaveResult(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response,
                status -> handleSaveStatus(status));
    }

    private void handleSaveStatus(ResultStatus status) {
        dismissLoading();
        if (status != ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    //endregion

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            // The label is set from the state before the toggle below: leaving edit mode shows the
            // choose text, and entering it shows the save text.
            navBar.setRightText(getString(coordinateView.isEdit() ? R.string.choose : R.string.Save_name));
            if (coordinateView.isEdit()) {
                // Both x values at 0, as before any onAreaChanged, count as no area. The tip is
                // shown, and the return skips both the save and the toggle.
                if (0 == areaX1 && 0 == areaX2) {
                    showToast(getString(R.string.sel_area_tips));
                    return;
                }
                saveDetectionArea(areaX1, areaY1, areaX2, areaY2, hasSelection);
            }
            coordinateView.setEdit(!coordinateView.isEdit());
        }
    }

    public final void queryDetectionArea() {
        String msg = CommandBuilder.buildGetField("detection_area");
        ApiClient2.getInstance().getDeviceParams("DetectionAreaActivity", camera.getCameraId(), msg, this::onDetectionAreaResult);
    }

    public final void saveDetectionArea(float x1, float y1, float x2, float y2, boolean hasSelection) {
        // handleSaveStatus dismisses this loading indicator whatever the outcome; only a failure
        // shows a message.
        showLoading();
        String msg = CommandBuilder.buildDetectionArea(x1, y1, x2, y2);
        ApiClient2.getInstance().setDeviceParams("DetectionAreaActivity", camera.getCameraId(), msg, response -> onSaveResult(response));
    }

    @Override
    public void initData() {
        queryDetectionArea();
    }

    @Override
    public void initView() {
        // camera must be set here because both the query in initData and the save use its id.
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.choose),
                getString(R.string.area_detection));
        navBar.setOnNavBarClick(this::onNavBarClick);

        coordinateView = viewFinder.getView(R.id.coordinator);
        coordinateView.setListener(this);
    }
}
