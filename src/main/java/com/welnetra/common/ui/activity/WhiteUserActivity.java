/*
 * Lists entries for the device passed under "intent_bean" and links to AddWhiteUserActivity for
 * adding one. It reuses the voice message layout, VoiceAdapter and list request setup of
 * VoiceMessageActivity, but loads only once from initData instead of on every resume. Item taps
 * and view clicks do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.net.ApiResponse;
import app.adapter.VoiceAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import picker.model.PickerConfig;

import java.util.Map;

public class WhiteUserActivity extends BaseActivity implements VoiceAdapter.VoiceItemClickListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recycleList;
    public VoiceAdapter adapter;
    public DeviceBean device;
    public String tag = WhiteUserActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void getIntentData() {
        super.getIntentData();
        // The key here is "intent_bean", not the "intent_string" key VoiceMessageActivity reads.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initData() {
        // Runs once per creation; returning from AddWhiteUserActivity triggers no reload here.
        loadWhiteUsers();
    }

    public final void loadWhiteUsers() {
        showLoading();
        PickerConfig config = new PickerConfig();
        config.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        config.setSubtitle(ApiClient2.getInstance().userId);
        // The list type is 2 for I9MAX or I10M series, otherwise 1 for OD, else 0. Example: an OD
        // device that is neither series gets 1.
        config.setExtras(ApiClient2.getInstance().buildListParams(device.getCameraId(),
                (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isI10MSeries(device.getDeviceType()))
                        ? 2 : device.getDeviceType() == DeviceModel.OD ? 1 : 0));
        config.setOptions("data");
        adapter = new VoiceAdapter(this, device.getCameraId(), device.getDeviceType());
        adapter.setListener(this);
        config.setText(tag);
        config.setLeftText("page");
        config.setTags(resp -> {
            onDataLoaded(resp);
        });

        recycleList.loadData(config, adapter);
    }

    /**
     * The response only ends the loading indicator; none of its data is kept in this activity.
     */
    private void onDataLoaded(ApiResponse resp) {
        dismissLoading();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.white_user));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recycleList = viewFinder.getView(R.id.recycle_list);
    }

    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            // Both the nav back button and the back key report RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if (navBarItem == CommonNavBar.NavAction.RIGHT_FIRST) {
            viewFinder.startActivity(this, AddWhiteUserActivity.class);
        }
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(Map<String, Object> data, int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
}
