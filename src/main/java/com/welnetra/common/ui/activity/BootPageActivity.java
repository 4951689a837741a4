/*
 * Shows the boot layout only: initView, initData and onClick are empty, so no views are wired and
 * clicks do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class BootPageActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_boot;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
