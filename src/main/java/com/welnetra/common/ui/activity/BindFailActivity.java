/*
 * Shows one of three failure layouts for a device bind, chosen from the "device_type_str" extra,
 * and offers a retry path that fits the device kind. Gateway, gateway child and I9P series types
 * retry by scanning a code again, and other types retry through the sound-wave send screen. The
 * gateway child layout's retry goes to the smart gateway setup. Cancel and the home icon both
 * return to LearningCenterActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.model.DeviceModel;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.InputValidator;

/**
 * 绑定失败
 */

public class BindFailActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * Read in loadData and used by the retry clicks; it stays null when the extra is absent.
     */
    public String       deviceType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_fail;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_connect_retry) {
            // The type string is mapped with getDeveiceType before each check.
            if (DeviceModel.isGateway(DeviceModel.getDeveiceType(deviceType)) ||
                    DeviceModel.isGatewayCildDevice(DeviceModel.getDeveiceType(deviceType)) ||
                    DeviceModel.isI9PSeries(DeviceModel.getDeveiceType(deviceType))) {
                Intent intent = new Intent(this, DeviceScanCodeActivity.class);
                intent.putExtra("device_type_str", deviceType);
                startActivity(intent);
                finish();
            }else {
                ActivityStack.getInstance().openActivity(DeviceSonicWaveSendActivity.class);
            }
            finish();

        } else if (vId == R.id.tv_connect_cancel) {
            ActivityStack.getInstance().returnToActivity(LearningCenterActivity.class);
        } else if (vId == R.id.tv_gateway_retry) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", deviceType);
            startActivity(intent);
            finish();
        } else if (vId == R.id.tv_gateway_child_retry) {
            ActivityStack.getInstance().openActivity(SmartGatewayCfgActivity.class);
            finish();
        }
    }

    @Override
    public void loadData() {
        deviceType = getIntent().getStringExtra("device_type_str");
        // An empty or missing type leaves the default in_device layout showing.
        if (!InputValidator.isEmpty(deviceType)) {
            // A gateway goes to the else branch and shows in_gateway. An I9P type that is neither
            // L6PH nor the LOCK tag also lands there.
            if (!DeviceModel.isGateway(DeviceModel.getDeveiceType(deviceType)) &&
                    (DeviceModel.isL6PHSeries(DeviceModel.getDeveiceType(deviceType)) ||
                    DeviceModel.LOCK.getDeviceTAG().equals(deviceType) ||
                    !DeviceModel.isI9PSeries(DeviceModel.getDeveiceType(deviceType)))) {
                // For the remaining types, gateway children, the LOCK tag and L6PH get
                // in_gateway_child; any other type keeps in_device.
                if (DeviceModel.isGatewayCildDevice(DeviceModel.getDeveiceType(deviceType)) ||
                        DeviceModel.LOCK.getDeviceTAG().equals(deviceType) ||
                        DeviceModel.isL6PHSeries(DeviceModel.getDeveiceType(deviceType))) {
                    viewFinder.setVisible(R.id.in_device, false);
                    viewFinder.setVisible(R.id.in_gateway_child, true);
                }
            } else {
                viewFinder.setVisible(R.id.in_device, false);
                viewFinder.setVisible(R.id.in_gateway, true);
            }
        }
    }

    @Override
    public void initView() {
        // All four buttons across the three layouts share this onClick.
        viewFinder.setClickListener(R.id.tv_connect_retry, this);
        viewFinder.setClickListener(R.id.tv_connect_cancel, this);
        viewFinder.setClickListener(R.id.tv_gateway_retry, this);
        viewFinder.setClickListener(R.id.tv_gateway_child_retry, this);

        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.connection_is_failed));
        navBar.setOnNavBarClick((action) -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().returnToActivity(LearningCenterActivity.class);
        }
    }
}
