/*
 * Shows the device model's second-step animation from DeviceBindChecker and, through its button,
 * opens DeviceWifiSetActivity to continue the setup. A MediaPlayer is created with the activity
 * and released in onDestroy. The nav bar goes back one step or back to LearningCenterActivity.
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

public class DeviceWirelessAddSecondActivity extends BaseActivity {
    public MediaPlayer player;
    public DeviceModel deviceType;

    public DeviceWirelessAddSecondActivity(){
        player=new MediaPlayer();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wirelessdevice_addsecond;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, AppContext.getText(R.string.Text_W_DeviceAdd_Title).toString());
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                ActivityStack.getInstance().backTo(LearningCenterActivity.class);
            }
        });

        // Registered before the device type check, so the button still opens the Wi-Fi screen when
        // no type is set.
        viewFinder.setOnClickListener(R.id.WDevice_IC,this);

        deviceType= DeviceBindChecker.getInstance().getDeviceInfo();
        if (deviceType==null){
            logMessage("设备类型为空");
            return;
        }
        viewFinder.setGif(R.id.WDevice_Image,deviceType.getSecondStepGif());

        deviceType.equals("RES");
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.WDevice_IC){
            // No extras are passed; DeviceWifiSetActivity reads the device type from
            // DeviceBindChecker itself.
            startActivity(new Intent(this,DeviceWifiSetActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy; the player is created in the constructor, so it is never
        // null here.
        player.release();
    }
}
