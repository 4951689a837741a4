/*
 * Gateway details screen whose only behavior lives in its navigation bar: the left button closes
 * the screen and the right settings icon opens GatewaySettingActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class GatewayDetailsActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_details;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        initNavBar();
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.big_list_icon_setting,getString(R.string.gateway_details));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
    }

    /**
     * Nav actions other than these two, such as a text button, are ignored.
     */
    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }else if (item == CommonNavBar.NavAction.RIGHT_FIRST){
            viewFinder.jumpTo(this, GatewaySettingActivity.class, false);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
