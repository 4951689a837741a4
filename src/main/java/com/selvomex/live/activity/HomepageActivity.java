/*
 * Shows the home page of one account. readIntentBean picks the account from the intent or the
 * stored user id, and initView titles the nav bar, closes the screen on its back button and writes
 * that account into the page.
 */
package com.selvomex.live.activity;

import android.view.View;

import com.dzs.projectframe.base.ProjectContext;
import com.selvomex.live.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import app.device.util.StringUtils;

/**
 * A live user's home page: the account given as "user_account", or the signed-in user's own.
 */
public class HomepageActivity extends BaseActivity {

    public String account;

    @Override
    public int getLayoutId() {
        return R.layout.activity_homepage;
    }

    @Override
    public void readIntentBean() {
        super.readIntentBean();
        account = getIntent().getStringExtra("user_account");
        // An absent or empty extra falls back to the saved user_id preference, so opening without
        // an account shows the signed-in user's own page.
        if (StringUtils.isEmpty(account)) {
            account = ProjectContext.preferences.getString("user_id");
        }
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.homepage_title));
        navBar.setOnNavBarClick(action -> {
            // Only the left-first action closes the screen; any other nav action is ignored.
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
        viewFinder.setText(R.id.homepage_account, account);
    }

    @Override
    public void onClick(View v) {
    }
}
