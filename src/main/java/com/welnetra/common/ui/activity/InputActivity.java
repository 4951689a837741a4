/*
 * Screen for entering a device's emergency phone number. The right nav action rejects empty input
 * and sends the value as the "emergency_tel" device field. On success it returns the value as
 * "MOBILE" with RESULT_OK and closes. Back also returns RESULT_OK, but with no data.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.device.model.DeviceBean;
import app.device.api.ApiClient2;
import app.device.util.StringUtils;

/**
 * 输入
 */
public class InputActivity extends BaseActivity {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        // Later read by saveDeviceField without a null check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.pressing_phone));
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                finish();
            } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {
                String input = viewFinder.getText(R.id.et_input).toString();
                // Only emptiness is checked. Any non-empty text is sent as-is.
                if (StringUtils.isEmpty(input)) {
                    showToastRes(R.string.input_phone_code);
                } else {
                    saveDeviceField("emergency_tel", input);
                }
            }
        });
        viewFinder.setHint(R.id.et_input, getString(R.string.input_phone_code));
    }

    public final void saveDeviceField(String key, String value) {
        showLoading();
        // A non-empty child device id is used as the target. Otherwise the request goes to the
        // camera id.
        ApiClient2.getInstance().updateDeviceInfo("InputActivity", TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId(), key, value, (response) -> {
            saveInput(value, response);
        });
    }

    private void saveInput(String value, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (status) -> {
            // Dismissed in the status callback before branching, so a failure still clears the
            // loading indicator before the toast.
            dismissLoading();
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                Intent intent = new Intent();
                // Only success returns the saved value; a failure leaves the screen open.
                intent.putExtra("MOBILE", value);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(status.getMessage());
            }
        });
    }
}
