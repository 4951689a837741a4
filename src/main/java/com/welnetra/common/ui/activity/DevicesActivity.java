/*
 * Hosts a DeviceFragment under a nav bar titled with the device manager string. The fragment is
 * put into the frame when the view is set up; the only nav action handled is the left back button,
 * which closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import androidx.fragment.app.FragmentTransaction;

import app.home.fragment.DeviceFragment;

public class DevicesActivity extends BaseActivity implements CommonNavBar.NavBarListener {
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_devices;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        this.navBar = this.viewFinder.getView(R.id.navBar);
        // The 0 leaves the right side without an icon, which is why onNavBarClick only acts on
        // LEFT_FIRST.
        this.navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, this.getString(R.string.device_manager));
        this.navBar.setOnNavBarClick(this);
        FragmentTransaction ts = this.getSupportFragmentManager().beginTransaction();
        DeviceFragment fragment = new DeviceFragment();
        // replace rather than add, so the frame holds a single DeviceFragment each time initView
        // runs.
        ts.replace(R.id.learing_frame, fragment);
        ts.commit();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction whichAction) {
        if (whichAction == CommonNavBar.NavAction.LEFT_FIRST) {
            this.finish();
        }

    }
}
