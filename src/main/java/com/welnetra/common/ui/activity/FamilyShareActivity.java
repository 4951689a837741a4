/*
 * Shows a family-share layout whose only behaviour is a nav bar back button that closes the
 * screen; initData and onClick do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class FamilyShareActivity extends BaseActivity {
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_share;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.DeviceInfoActivity_text_up_01));
        navBar.setOnNavBarClick(action -> handleNavAction(action));
    }

    private void handleNavAction(CommonNavBar.NavAction action) {
        // Only the left nav button is handled; every other nav action is ignored.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
    }
}
