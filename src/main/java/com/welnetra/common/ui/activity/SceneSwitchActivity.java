/*
 * Shows a paged list of switch devices with GatewayDeviceAdapter, using ApiClient2's switch list
 * request. initNavBar finds the list view, so it has to run before initView calls loadData. The
 * back icon finishes the screen, and the response callback only ends the loading indicator.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.GatewayDeviceAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes.ResultStatus;

public class SceneSwitchActivity extends BaseActivity {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh listView;
    public PickerConfig pageRequest;
    public GatewayDeviceAdapter adapter;


    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
            return;
        }
        if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_smart_gateway;
    }

    public final void loadData() {
        pageRequest = new PickerConfig();
        pageRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        pageRequest.setSubtitle(ApiClient2.getInstance().switchSubtitle);
        pageRequest.setExtras(ApiClient2.getInstance().getSwitchList(null,null,null,null));
        pageRequest.setOptions("data");
        pageRequest.setText("SceneSwitchActivity");
        pageRequest.setLeftText("page");
        adapter = new GatewayDeviceAdapter(this);
        // ApiClient2 checks the status, and loading is dismissed for every status. No message is
        // shown on failure.
        pageRequest.setTags(response -> ApiClient2.getInstance().handleResponse(response, status -> {
            dismissLoading();
            if (status == ResultStatus.SUCCESS) {
            }
        }));
        // Shown before loadData so that the first page response can close it.
        showLoading();
        listView.loadData(pageRequest, adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView() {
        loadData();
    }

    @Override
    public void initNavBar() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, getString(R.string.smart_gateway));
        navBar.setOnNavBarClick(this::onNavBarClick);
        // listView is assigned here, not in loadData, which relies on it already being set.
        listView = ViewFinder.getView(R.id.recycle_view);
    }

}
