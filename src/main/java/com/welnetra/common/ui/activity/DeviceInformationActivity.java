/*
 * Shows the camera settings information layout with a navigation bar whose back action finishes
 * the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class DeviceInformationActivity extends BaseActivity {
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_information;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        initNavBar();
    }

    /**
     * Sets a back icon, no right icon and the camera_setting title, then routes bar clicks to
     * onNavClick.
     */
    public final void initNavBar() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_setting));
        navBar.setOnNavBarClick(item -> onNavClick(item));
    }

    private void onNavClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {

        }
    }

    @Override
    public void onClick(View v) {
    }

}
