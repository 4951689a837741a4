/*
 * Chooses which motion events of a camera trigger notifications, one of four entries mapped to
 * values 0 to 3. The starting value comes from the "PRI_PUSH" extra. Each click sends its value
 * with setDetectMode, and selectedMode changes and the check mark moves only after the server
 * confirms. Leaving by system back or the nav bar's back icon returns selectedMode as
 * "MOVE_SELECTED" with RESULT_OK, so the caller gets the last confirmed value.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;

public class MoveDetectActivity extends BaseActivity {

    public CommonNavBar navBar;
    public DeviceBean cameraBean;
    /**
     * Passed as the tag argument of the ApiClient2 call.
     */
    public String className = MoveDetectActivity.class.getName();
    public int selectedMode; // 当前选中的通知模式：0=不通知，1=移动，2=停留，3=长时间停留

    @Override
    public int getLayoutId() { return R.layout.activity_move_detect; }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Falls back to 0 when the extra is absent.
        selectedMode = getIntent().getIntExtra("PRI_PUSH", 0);
    }

    public final void setNotifyMode(View view, int value) {
        showLoading();
        // The value and the clicked view are captured so the reply can update both the field and
        // the mark.
        ApiClient2.getInstance().setDetectMode(className, cameraBean.getCameraId(), value, response -> onSetModeResponse(value, view, response));
    }

    private void onSetModeResponse(int selectedValue, View clickedView, ApiResponse response) {
        // Loading is closed before the reply is handled, so it closes on success and failure
        // alike.
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response, result -> onNotifyModeResult(selectedValue, clickedView, result));
    }

    private void onNotifyModeResult(int selectedValue, View clickedView, ResultCodes.ResultStatus result) {
        // All four marks are cleared, then the clicked entry is marked, so one entry is marked at
        // a time. For example, clicking stay (2) while move (1) is selected leaves only stay
        // marked and sets selectedMode to 2. On failure the mode and the marks stay as they were.
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            selectedMode = selectedValue;
            ((EntryView) viewFinder.getView(R.id.tv_no_notify)).isShowRightImage(false);
            ((EntryView) viewFinder.getView(R.id.tv_move_notify)).isShowRightImage(false);
            ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).isShowRightImage(false);
            ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(false);
            ((EntryView) clickedView).isShowRightImage(true);
        } else {
            showToast(result.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MOVE_SELECTED", selectedMode);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_no_notify) {
            setNotifyMode(v, 0);
        } else if (id == R.id.tv_move_notify) {
            setNotifyMode(v, 1);
        } else if (id == R.id.tv_stay_notify) {
            setNotifyMode(v, 2);
        } else if (id == R.id.tv_long_time_stay_notify) {
            setNotifyMode(v, 3);
        }
    }

    @Override
    public void initData() {
        showSelectedMode();
    }

    private void showSelectedMode() {
        // Values outside 0 to 3 leave no entry marked.
        if (selectedMode == 0) {
            ((EntryView) viewFinder.getView(R.id.tv_no_notify)).isShowRightImage(true);
        } else if (1 == selectedMode) {
            ((EntryView) viewFinder.getView(R.id.tv_move_notify)).isShowRightImage(true);
        } else if (2 == selectedMode) {
            ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).isShowRightImage(true);
        } else if (3 == selectedMode) {
            ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(true);
        }
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.msg_notify));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        // All four entries share onClick, which maps each view id to its value.
        viewFinder.setOnClickListener(R.id.tv_no_notify, this);
        viewFinder.setOnClickListener(R.id.tv_move_notify, this);
        viewFinder.setOnClickListener(R.id.tv_stay_notify, this);
        viewFinder.setOnClickListener(R.id.tv_long_time_stay_notify, this);
        ((EntryView) viewFinder.getView(R.id.tv_no_notify)).isShowRightImage(false);
        ((EntryView) viewFinder.getView(R.id.tv_move_notify)).isShowRightImage(false);
        ((EntryView) viewFinder.getView(R.id.tv_stay_notify)).isShowRightImage(false);
        ((EntryView) viewFinder.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(false);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // Sets the same result as onBackPressed, so both ways out report the mode.
            Intent intent = new Intent();
            intent.putExtra("MOVE_SELECTED", selectedMode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
