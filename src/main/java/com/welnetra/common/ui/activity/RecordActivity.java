package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

import app.device.model.DeviceBean;
import app.device.util.BackHandler;
import app.home.fragment.CameraRecordFragment;
import app.home.fragment.TfRecordFragment;
import core.model.entity.device.TfCardInfo;

/**
 * A camera's recorded playback ("intent_bean" the device): the cloud recordings
 * (CameraRecordFragment) or the memory card's (TfRecordFragment), switched by the two buttons.
 * Once the card page reports a present card, the right nav text opens its information.
 */
public class RecordActivity extends BaseActivity implements CustomWebView.OnWebViewListener {

    public CommonNavBar navBar;
    public DeviceBean recordBean;
    public TfCardInfo tfInfo;
    public Fragment cloudFragment;
    public Fragment tfFragment;
    public boolean showingTf;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void readIntentBean() {
        super.readIntentBean();
        recordBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.tf_info_title), getString(R.string.record_title));
        viewFinder.setVisible(R.id.NavBar_RightText, false);
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.getView(R.id.record_cloud).setOnClickListener(this);
        viewFinder.getView(R.id.record_tf).setOnClickListener(this);
        showPage(false);
    }

    private Fragment newPage(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_bean", recordBean);
        bundle.putSerializable("tf", tfInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Both pages live once opened (the cloud page pauses its player while the card page shows); one is shown. */
    public final void showPage(boolean tf) {
        if (tf && tfFragment == null) {
            tfFragment = newPage(new TfRecordFragment());
        } else if (!tf && cloudFragment == null) {
            cloudFragment = newPage(new CameraRecordFragment());
        }
        showingTf = tf;
        Fragment shown = tf ? tfFragment : cloudFragment;
        Fragment hidden = tf ? cloudFragment : tfFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!shown.isAdded()) transaction.add(R.id.record_content, shown);
        if (hidden != null) transaction.hide(hidden);
        transaction.show(shown).commitNow();
        // Shown to the user: the card page reads the device password and asks for the card then.
        shown.setUserVisibleHint(true);
    }

    /** Hidden while a page plays full screen. */
    public void setNavBarVisible(boolean visible) {
        viewFinder.setVisible(R.id.navBar, visible);
        viewFinder.setVisible(R.id.record_tabs, visible);
    }

    /** Whether the card page is the one shown, so the cloud player stays paused. */
    public boolean isRecordingActive() {
        return showingTf;
    }

    public void setTfInfo(TfCardInfo tfInfo) {
        this.tfInfo = tfInfo;
        viewFinder.setVisible(R.id.NavBar_RightText, tfInfo != null && !"0".equals(tfInfo.getTfStatus()));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            onBackPressed();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT && tfInfo != null && !"0".equals(tfInfo.getTfStatus())) {
            Intent intent = new Intent(this, TFInfoActivity.class);
            intent.putExtra("intent_bean", tfInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (!BackHandler.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_cloud && showingTf) {
            showPage(false);
        } else if (v.getId() == R.id.record_tf && !showingTf) {
            showPage(true);
        }
    }
}
