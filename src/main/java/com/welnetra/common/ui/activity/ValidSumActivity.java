/*
 * Lets the user pick a valid count of one, two, three or unlimited, held in sum; the unlimited row
 * stores 4. Every click clears the check marks on all four rows and sets the mark on the tapped
 * row only. Leaving through the nav back button or the back key returns sum under "SUM" with
 * RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.model.DeviceBean;

/**
 * 有效次数
 */
public class ValidSumActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * Starts at 4 and nothing from the intent changes it, so the screen always opens with the
     * unlimited row checked.
     */
    public int sum = 4;
    public DeviceBean childDevice;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        childDevice = (DeviceBean) this.getIntent().getSerializableExtra("intent_bean");
        navBar = this.ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.valid_sum));
        navBar.setOnNavBarClick(this::onNavBarClick);

        this.ViewFinder.setOnClickListener(R.id.tv_one, this);
        this.ViewFinder.setOnClickListener(R.id.tv_two, this);
        this.ViewFinder.setOnClickListener(R.id.tv_three, this);
        this.ViewFinder.setOnClickListener(R.id.tv_unlimited, this);

        // With the starting value of 4, only tv_unlimited is marked; a value outside 1–4 would
        // leave every row unmarked.
        if (1 == sum) {
            this.ViewFinder.setCompoundDrawable(R.id.tv_one, getDrawable(R.drawable.equipment_icon_select));
        } else if (2 == sum) {
            this.ViewFinder.setCompoundDrawable(R.id.tv_two, getDrawable(R.drawable.equipment_icon_select));
        } else if (3 == sum) {
            this.ViewFinder.setCompoundDrawable(R.id.tv_three, getDrawable(R.drawable.equipment_icon_select));
        } else if (4 == sum) {
            this.ViewFinder.setCompoundDrawable(R.id.tv_unlimited, getDrawable(R.drawable.equipment_icon_select));
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            // The nav back button goes through onBackPressed, so both ways out return the same
            // result.
            onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_valid_sum;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        Intent intent = new Intent();
        intent.putExtra("SUM", sum);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // All four marks are cleared first, so only the tapped row ends up checked.
        this.ViewFinder.clearCompoundDrawable(R.id.tv_one);
        this.ViewFinder.clearCompoundDrawable(R.id.tv_two);
        this.ViewFinder.clearCompoundDrawable(R.id.tv_three);
        this.ViewFinder.clearCompoundDrawable(R.id.tv_unlimited);

        if (R.id.tv_one == viewId) {
            sum = 1;
            this.ViewFinder.setCompoundDrawable(R.id.tv_one, getDrawable(R.drawable.equipment_icon_select));
        } else if (R.id.tv_two == viewId) {
            sum = 2;
            this.ViewFinder.setCompoundDrawable(R.id.tv_two, getDrawable(R.drawable.equipment_icon_select));
        } else if (R.id.tv_three == viewId) {
            sum = 3;
            this.ViewFinder.setCompoundDrawable(R.id.tv_three, getDrawable(R.drawable.equipment_icon_select));
        } else if (R.id.tv_unlimited == viewId) {
            sum = 4;
            this.ViewFinder.setCompoundDrawable(R.id.tv_unlimited, getDrawable(R.drawable.equipment_icon_select));
        }
    }

}
