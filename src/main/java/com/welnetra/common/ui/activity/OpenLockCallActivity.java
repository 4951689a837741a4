/*
 * Shows a lock's alert settings: an emergency phone number and the counts of duress fingerprints
 * and duress passwords, fetched from the server into three entry rows. The device arrives through
 * the intent in initIntentData, and onResume reloads the data whenever a device is present, so
 * coming back from any child screen refreshes the rows. Tapping a row opens an editor screen for a
 * result. The phone row writes the returned number straight into its row, while the two duress
 * rows trigger a fresh server query on success.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;

public class OpenLockCallActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * Device read from the "intent_bean" extra; stays null when the extra is absent, and then no
     * query is ever made.
     */
    public DeviceBean sensorBean;
    /**
     * Optional id from "intent_sensor_id", forwarded to the duress editor only when non-empty.
     */
    public String sensorId;
    /**
     * Request tag passed to queryLockInfo.
     */
    public String tag = OpenLockCallActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_lock_call;
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.open_lock_alert));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));

        ViewFinder.setClick(R.id.ev_pressing_phone, this);
        ViewFinder.setClick(R.id.et_stress_finger, this);
        ViewFinder.setClick(R.id.et_stress_password, this);
    }

    /**
     * Only the left (back) action closes the screen; every other nav action is ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Needs a non-null sensorBean; both callers check it first.
     */
    public final void requestLockInfo() {
        showLoading();
        // Prefers the child device id and falls back to the camera id when the child id is null or
        // empty; for example, child "" and camera "C1" queries "C1".
        String deviceId = TextUtils.isEmpty(sensorBean.getChildDeviceId()) ? sensorBean.getCameraId() : sensorBean.getChildDeviceId();
        ApiClient2.getInstance().queryLockInfo(tag, deviceId, response -> {
            fetchLockInfo(response);
        });
    }

    private void fetchLockInfo(ApiResponse response) {
        // handleResponse reduces the raw response to a status, and showLockInfo gets both so it
        // can read the result map on success.
        ApiClient2.getInstance().handleResponse(response, status -> showLockInfo(response, status));
    }

    private void showLockInfo(ApiResponse response, ResultCodes.ResultStatus status) {
        // Loading is hidden before branching, so both success and failure clear it.
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String emergencyTel = MapUtils.getStringValue(response.getResultMap(), "emergency_tel");
            // The two counts are shown through the unit_ones format string rather than as bare
            // numbers.
            String fingerCount = MapUtils.getStringValue(response.getResultMap(), "force_finger_cnt");
            String passwordCount = MapUtils.getStringValue(response.getResultMap(), "force_password_cnt");
            EntryView entryView = ViewFinder.getView(R.id.ev_pressing_phone);
            entryView.setRightText(emergencyTel);

            ((EntryView) ViewFinder.getView(R.id.et_stress_finger)).setRightText(getString(R.string.unit_ones, fingerCount));
            ((EntryView) ViewFinder.getView(R.id.et_stress_password)).setRightText(getString(R.string.unit_ones, passwordCount));
        } else {
            // On any non-success status the row texts keep their previous values and only a toast
            // is shown.
            showToast(status.getMessage());
        }
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        sensorBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the displayed values unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Result of the phone row's InputActivity; its "MOBILE" extra replaces the row text
            // without a server round trip.
            case 100: {
                if (data != null)
                    ((EntryView) ViewFinder.getView(R.id.ev_pressing_phone)).setRightText(data.getStringExtra("MOBILE"));
            }
            break;

            // Result of either duress row's StressActivity; the counts are re-queried instead of
            // read from the result.
            case 101:
                if (sensorBean != null)
                    requestLockInfo();
                break;

            default:
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped so an editor screen is not opened twice.
        if (ClickGuard.isFastClick())
            return;
        int resId = view.getId();
        Intent intent;
        if (resId == R.id.ev_pressing_phone) {
            intent = new Intent(this, InputActivity.class);
            intent.putExtra("intent_bean", sensorBean);
            startActivityForResult(intent, 100);
        } else if (resId == R.id.et_stress_finger) {
            intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", sensorBean);
            // TYPE separates the two duress rows: 0 for the finger row, 1 for the password row;
            // both use request code 101.
            intent.putExtra("TYPE", 0);
            if (!StringUtils.isEmpty(sensorId))
                intent.putExtra("intent_sensor_id", sensorId);
            startActivityForResult(intent, 101);
        } else if (resId == R.id.et_stress_password) {
            intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", sensorBean);
            intent.putExtra("TYPE", 1);
            if (!StringUtils.isEmpty(sensorId))
                intent.putExtra("intent_sensor_id", sensorId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a device there is nothing to query, so the rows keep their layout defaults.
        if (sensorBean != null) {
            requestLockInfo();
        }
    }
}
