/*
 * Shows a repeater device passed as a DeviceBean in "intent_bean", with the nav bar titled by its
 * camera name. The nav bar drives all behaviour: back closes the screen, the second right icon
 * opens SelectSensorActivity to add a child device, and the first right icon opens
 * DeviceSettingsActivity with request code 100. Both forward the same DeviceBean. No activity
 * result is handled here.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.model.DeviceBean;

public class RepeaterActivity extends BaseActivity {

    public CommonNavBar navBar;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_repeater;
    }

    @Override
    public void initViews() {

        // The extra is required, because the nav bar setup reads the camera name from it right
        // away and a null bean would throw.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, R.drawable.select_add, deviceBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::handleNavBarClick);
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_SECOND) {            // 添加子设备
            Intent intent = new Intent(this, SelectSensorActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {            // 设置
            Intent intent = new Intent(RepeaterActivity.this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Request code 100; this class does not override onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void initListeners() {}

    @Override
    public void onClick(View view) {}
}
