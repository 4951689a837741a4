/*
 * Settings menu for a pet feeder: two rows open the device info and voice selection screens, each
 * without waiting for a result. The nav bar's right button has no action.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class PetFeedSettingActivity extends BaseActivity {

    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pet_feed_setting;
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.camera_setting));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
        ViewFinder.setClick(R.id.ev_device_info, this);
        ViewFinder.setClick(R.id.ev_voice_selected, this);
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        // The left button closes the screen; the right branch is empty, so the save button does
        // nothing.
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) finish();
        else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) { }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // The click handler has no fast-click guard, so quick repeated taps can open a screen more
        // than once.
        int resID = view.getId();
        if (resID == R.id.ev_device_info) {
            ViewFinder.openActivity(this, CameraInfoActivity.class, false);
        } else if (resID == R.id.ev_voice_selected) {
            ViewFinder.openActivity(this, SelectedVoiceActivity.class, false);
        }
    }
}
