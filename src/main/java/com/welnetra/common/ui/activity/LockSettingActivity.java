/*
 * Settings menu for one lock: it takes the device from the "intent_bean" extra and opens a
 * separate screen for each of five rows, passing that same device along. Two rows open the same
 * switch screen and differ only by the string placed in "intent_string".
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.model.DeviceBean;

public class LockSettingActivity extends BaseActivity {
    public DeviceBean lockBean;
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    public void initViews() {
        // Read here rather than in initParams, before the listeners that forward it are attached;
        // it is null if the extra is absent.
        lockBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_setting));
        // Only the nav bar's left first action is handled, and it closes the screen.
        navBar.setOnNavBarClick(this::onNavBarAction);
        // The activity itself listens to all five rows, and onClick tells them apart by view id.
        viewFinder.setOnClickListener(R.id.ev_lock_volume, this);
        viewFinder.setOnClickListener(R.id.ev_lock_back_light, this);
        viewFinder.setOnClickListener(R.id.ev_lock_virtual_password, this);
        viewFinder.setOnClickListener(R.id.ev_lock_chaos_keyboard, this);
        viewFinder.setOnClickListener(R.id.ev_lock_time_frame, this);

    }

    private void onNavBarAction(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Nothing is loaded here; all data comes from the intent.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_lock_volume) {
            Intent intent = new Intent(this, LockVolumeActivity.class);
            intent.putExtra("intent_bean", lockBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_lock_back_light) {
            Intent intent = new Intent(this, LockBackLightActivity.class);
            intent.putExtra("intent_bean", lockBean);
            startActivity(intent);

        } else if (v.getId() == R.id.ev_lock_virtual_password) {
            Intent intent = new Intent(this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", lockBean);
            // Same target as the chaos keyboard row below; only this "intent_string" value differs
            // between the two.
            intent.putExtra("intent_string", "VIRTUAL_PASSWORD");
            startActivity(intent);
        } else if (v.getId() == R.id.ev_lock_chaos_keyboard) {
            Intent intent = new Intent(this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", lockBean);
            intent.putExtra("intent_string", "CHAOS_KEYBOARD");
            startActivity(intent);

        } else if (v.getId() == R.id.ev_lock_time_frame) {
            Intent intent = new Intent(this, OpenLockActivity.class);
            intent.putExtra("intent_bean", lockBean);
            startActivity(intent);
        }
    }
}
