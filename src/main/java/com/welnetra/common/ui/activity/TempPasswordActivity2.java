/*
 * Offers three kinds of temporary password for the device id given as the "intent_bean" string
 * extra. Tapping a row opens AddTempPassActivity with an ACTION_TYPE of 4, 5 or 6, and the back
 * icon closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class TempPasswordActivity2 extends BaseActivity {
    public String deviceId;
    public CommonNavBar navBar;
    /**
     * Holds the type last sent. It is set again on each row tap before the intent is built, so the
     * default of 4 only matters before any tap.
     */
    public int actionType = 4;


    @Override
    public int getLayoutId() {
        return R.layout.activity_temp_password2;
    }

    @Override
    public void parseIntent() {
        super.parseIntent();
        deviceId = getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // An empty string is passed for the right text.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.temporary_password));
        navBar.setOnNavBarClick(navBarItem -> onNavBarClick(navBarItem));
        viewFinder.setOnClickListener(R.id.rl_password_once, this);
        viewFinder.setOnClickListener(R.id.rl_password_hours, this);
        viewFinder.setOnClickListener(R.id.rl_password_times, this);
    }

    @Override
    public void initData() {

    }

    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }


    /**
     * Each branch records its type in actionType and then builds the same intent, so the rows
     * differ only in that number.
     */
    @Override
    public void onClick(View v) {

        int vId = v.getId();
        if (vId == R.id.rl_password_once) {
            actionType = 4;
            Intent mIntent = new Intent(this, AddTempPassActivity.class);
            mIntent.putExtra("intent_bean", deviceId);
            mIntent.putExtra("ACTION_TYPE", actionType);
            startActivity(mIntent);
        } else if (vId == R.id.rl_password_hours) {
            actionType = 5;
            Intent mIntent = new Intent(this, AddTempPassActivity.class);
            mIntent.putExtra("intent_bean", deviceId);
            mIntent.putExtra("ACTION_TYPE", actionType);
            startActivity(mIntent);
        } else if (vId == R.id.rl_password_times) {
            actionType = 6;
            Intent mIntent = new Intent(this, AddTempPassActivity.class);
            mIntent.putExtra("intent_bean", deviceId);
            mIntent.putExtra("ACTION_TYPE", actionType);
            startActivity(mIntent);
        }
    }
}
