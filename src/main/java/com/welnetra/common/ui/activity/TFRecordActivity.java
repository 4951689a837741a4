package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import androidx.fragment.app.FragmentTransaction;

import core.model.entity.device.TfCardInfo;
import app.device.model.DeviceBean;
import app.home.fragment.TfRecordFragment;

/**
 * Hosts TfRecordFragment (a RecordActivity, which the page reports to), and its right nav text
 * opens TFInfoActivity when a card is present.
 */
public class TFRecordActivity extends RecordActivity {
    public CommonNavBar navBar;
    public DeviceBean recordBean;
    public TfCardInfo tfBean;

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_record;
    }

    @Override
    public void readIntentBean() {
        super.readIntentBean();
        // "intent_bean" carries the device and "tf" the card info; both are passed on unchanged to
        // the fragment.
        recordBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        tfBean = (TfCardInfo) getIntent().getSerializableExtra("tf");
    }

    /**
     * Shows the right text only for a present card; nothing here hides it again once shown.
     */
    public void updateTfState(TfCardInfo tfBean) {
        this.tfBean = tfBean;
        if (tfBean != null && !"0".equals(tfBean.getTfStatus())) {
            viewFinder.setVisible(R.id.NavBar_RightText,true);
        }
    }

    /** The card page reports the card here, as it does to RecordActivity. */
    @Override
    public void setTfInfo(TfCardInfo tfInfo) {
        updateTfState(tfInfo);
    }

    /** Full screen hides the nav bar; this screen has no page buttons. */
    @Override
    public void setNavBarVisible(boolean visible) {
        viewFinder.setVisible(R.id.navBar, visible);
    }

    @Override
    public void initData() {
        updateTfState(tfBean);
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.tf_info_title), getString(R.string.tf_title));
        // Hidden until initData shows it for a present card.
        viewFinder.setVisible(R.id.NavBar_RightText,false);
        navBar.setOnNavBarClick(navBarItem -> onNavBarClick(navBarItem));

        //加载录像页面
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        TfRecordFragment cloudRecordFragment = new TfRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_bean", recordBean);
        bundle.putSerializable("tf", tfBean);
        cloudRecordFragment.setArguments(bundle);
        transaction.replace(R.id.cloud_fragment, cloudRecordFragment);
        transaction.commitNow();
        // Shown to the user: the page reads the device password and asks for the card.
        cloudRecordFragment.setUserVisibleHint(true);
    }

    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }else if(navBarItem == CommonNavBar.NavAction.RIGHT_TEXT){
            // The same presence check as updateTfState, so a tap on a visible but stale text does
            // nothing.
            if (tfBean == null || "0".equals(tfBean.getTfStatus())) {
                return;
            }
            Intent intent  = new Intent(this,TFInfoActivity.class);
            intent.putExtra("intent_bean",tfBean);
            startActivity(intent);
        }
    }



}
