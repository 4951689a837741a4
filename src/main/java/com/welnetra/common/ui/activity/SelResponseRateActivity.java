/*
 * Lets the user pick one of three motion-detection sensitivity levels for the camera passed in the
 * intent. The level from the SENSITIVITYSTATUS extra marks its row when the screen opens. Tapping
 * a row moves the mark and sends a "move_sensitive" command with "1", "2" or "3". A successful
 * response closes the screen; a failure shows a toast and keeps it open.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.model.DeviceBean;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

public class SelResponseRateActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * 1 is low, 2 middle, 3 high as mapped in initData; 0 when the extra is missing.
     */
    public int sensitivityStatus;
    public DeviceBean camera;

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * On failure the mark stays on the tapped row even though the device reported an error.
     */
    private void onSetResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            finish();
        }else {
            ToastUtils.show(status.getMessage());
        }
    }

    private void requestSetSensitivity(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().dispatch(response,result -> onSetResult(result));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sel_response_rate;
    }

    /**
     * Loading is shown here and dismissed in requestSetSensitivity.
     */
    public final void setSensitivity(String sensitivity) {
        showLoading();
        String command = CommandBuilder.buildCommand("move_sensitive", sensitivity);
        ApiClient2.getInstance().sendCommand("SelResponseRateActivity",camera.getCameraId(),command,response -> requestSetSensitivity(response));
    }

    // hides the check mark on the first two rows and shows the given image on the third
    public final void updateRateButtons(int firstRate, int secondRate, int checkButton,int image) {
        ((EntryView) viewFinder.getView(firstRate)).isShowRightImage(false);
        ((EntryView) viewFinder.getView(secondRate)).isShowRightImage(false);
        ((EntryView) viewFinder.getView(checkButton)).setRightImage(image);
    }

    @Override
    public void onClick(View view) {
        // The mark moves before the server answers, e.g. tapping middle clears low and high, marks
        // middle, and sends "2".
        if (R.id.ev_low_rate == view.getId()) {
            updateRateButtons(R.id.ev_middle_rate,R.id.ev_high_rate, R.id.ev_low_rate, R.drawable.equipment_icon_select);
            setSensitivity("1");
        } else if (R.id.ev_middle_rate == view.getId()) {
            updateRateButtons(R.id.ev_low_rate,R.id.ev_high_rate, R.id.ev_middle_rate, R.drawable.equipment_icon_select);
            setSensitivity("2");
        } else if (R.id.ev_high_rate == view.getId()) {
            updateRateButtons(R.id.ev_low_rate,R.id.ev_middle_rate, R.id.ev_high_rate, R.drawable.equipment_icon_select);
            setSensitivity("3");
        }
    }

    @Override
    public void initData() {
        // Values other than 1, 2 or 3, including the default 0, leave every row as the layout sets
        // it.
        if (sensitivityStatus==1) {
            updateRateButtons(R.id.ev_middle_rate, R.id.ev_high_rate,R.id.ev_low_rate, R.drawable.equipment_icon_select);
        } else if (sensitivityStatus==2) {
            updateRateButtons(R.id.ev_low_rate, R.id.ev_high_rate,R.id.ev_middle_rate, R.drawable.equipment_icon_select);
        } else if (sensitivityStatus==3) {
            updateRateButtons(R.id.ev_low_rate, R.id.ev_middle_rate, R.id.ev_high_rate, R.drawable.equipment_icon_select);
        }
    }

    @Override
    public void initView() {
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Defaults to 0 when the extra is missing, so no row is marked by initData.
        sensitivityStatus = getIntent().getIntExtra("SENSITIVITYSTATUS", 0);
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.detection_sensitivity_set));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        viewFinder.setClickListener(R.id.ev_low_rate, this);
        viewFinder.setClickListener(R.id.ev_middle_rate, this);
        viewFinder.setClickListener(R.id.ev_high_rate, this);
    }
}
