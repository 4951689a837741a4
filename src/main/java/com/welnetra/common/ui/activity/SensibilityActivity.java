/*
 * Sensitivity screen that only sets its nav bar title from detection_date_sens and closes when the
 * back icon is pressed; clicks and initView do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SensibilityActivity extends BaseActivity {
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sensibility;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void bindViews() {
        this.navBar = viewFinder.getView(R.id.navBar);

        this.navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_date_sens));
        this.navBar.setOnNavBarClick(action -> {
            handleNavBarClick(action);
        });
    }

    /**
     * Only the left-first nav action closes the screen; other actions are ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
