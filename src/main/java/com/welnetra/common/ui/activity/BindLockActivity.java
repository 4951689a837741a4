/*
 * Shows the add-lock screen. initView sets up the nav bar: its back icon closes this screen, and
 * its home icon returns the activity stack to MainActivity. A click on the next button opens
 * SettingLockPwdActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.ActivityStack;

/**
 * 添加门锁页面
 */
public class BindLockActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_lock;
    }

    /**
     * No data is loaded, so the screen stays static until the next button is pressed.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initNavBar();
    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = ViewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.add_lock));
        commonNavBar.setOnNavBarClick((action) -> handleNavBarClick(action));
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().returnTo(MainActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            ViewFinder.openActivity(this, SettingLockPwdActivity.class, false);
        }
    }
}
