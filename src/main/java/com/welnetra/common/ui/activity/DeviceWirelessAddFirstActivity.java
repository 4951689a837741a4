/*
 * Second screen of the wireless sensor setup. It shows the model's first-step animation and tip
 * from the device type that DeviceBindChecker holds, and its button opens SmartGatewayCfgActivity
 * with the device id and type tag. A MediaPlayer is created with the activity and released in
 * onDestroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.ActivityStack;
import app.device.model.DeviceModel;
import app.device.api.DeviceBindChecker;

public class DeviceWirelessAddFirstActivity extends BaseActivity {
    public DeviceModel deviceType;

    public MediaPlayer player;

    public DeviceWirelessAddFirstActivity() {
        // Created at construction, so it exists before any lifecycle call; onDestroy releases it
        // and clears the reference.
        this.player = new MediaPlayer();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wirelessdevice_addfirst;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, this.getString(R.string.prepare_sensor));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                ActivityStack.getInstance().backTo(LearningCenterActivity.class);
            }
        });

        deviceType = DeviceBindChecker.getInstance().getDeviceInfo();
        // Without a device type, the step button gets no listener and the tip and animation stay
        // as in the layout.
        if (deviceType == null) {
            logMessage("deviceType 不能为空");
            return;
        }
        viewFinder.setOnClickListener(R.id.WDevice_GLW, this);

        viewFinder.setText(R.id.tv_device_tips, getString(deviceType.getSecondStepText()));
        viewFinder.setGif(R.id.iv_sensor_image, deviceType.getFirstStepGif());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.WDevice_GLW) {
            Intent intent = new Intent(this, SmartGatewayCfgActivity.class);
            // Forwards the "device_id" extra this screen received, along with the model's tag,
            // which SmartGatewayCfgActivity reads as "device_type".
            intent.putExtra("device_id", getIntent().getStringExtra("device_id"));
            intent.putExtra("device_type", deviceType.getDeviceTAG());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
