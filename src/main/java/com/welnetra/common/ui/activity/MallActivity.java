/*
 * Shows the activity_mall layout and does nothing else; its data setup, view setup and click
 * handling are empty.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class MallActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
