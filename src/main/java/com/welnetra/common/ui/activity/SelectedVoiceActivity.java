/*
 * Screen that only inflates activity_voice_selected; its click, view-setup and binding hooks all
 * do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class SelectedVoiceActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_selected;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void bindViews() {

    }
}
