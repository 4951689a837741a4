/*
 * Hosts a MallFragment in the learing_frame container using a replace transaction committed in
 * initView; the activity loads no data and handles no clicks itself.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

import androidx.fragment.app.FragmentTransaction;

import app.home.fragment.MallFragment;

public class LearningReportActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_learning_report;
    }

    @Override
    public void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.learing_frame, new MallFragment());
        transaction.commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }


}
