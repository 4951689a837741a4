/*
 * Shows a device's child devices in a pull-to-refresh list. initView reads the device bean and
 * then calls initList, which puts the bean's camera id into the request extras. A PickerConfig
 * carries the empty state, subtitle, extras, request strings and observeResult as its result hook.
 * ChildDeviceAdminAdapter renders the rows. The loading indicator is shown before loadData and
 * dismissed when the result comes back.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.ChildDeviceAdminAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;

public class ChildDeviceSettingActivity extends BaseActivity{

    public CommonNavBar navBar;
    public DeviceBean bean;

    public UniversalRVWithPullToRefresh listView;
    public ChildDeviceAdminAdapter adapter;
    public PickerConfig listRequest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_device_admin;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The bean is read in initView rather than initData because initList, called below, needs
        // its camera id.
        bean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back,"", getString(R.string.child_device_admin));
        navBar.setOnNavBarClick(this::onNavLeftClick);
        listView = ViewFinder.getView(R.id.recycle_list);
        initList();
    }

    @Override
    public void onClick(View v) {
    }

    public final void initList() {
        listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().childDeviceSubtitle);
        // The camera id is passed with two empty strings.
        listRequest.setExtras(ApiClient2.getInstance().buildListExtras(bean.getCameraId(),"",""));
        listRequest.setOptions("data");
        listRequest.setText("ChildDeviceSettingActivity");
        listRequest.setLeftText("page");
        adapter = new ChildDeviceAdminAdapter(this);
        listRequest.setTags(this::observeResult);
        showLoading();
        // The list view runs the request itself. This activity only hears the outcome through
        // observeResult.
        listView.loadData(listRequest,adapter);
    }

    private void onResult(ResultCodes.ResultStatus result) {
        // The indicator is dismissed for every status, success or failure.
        dismissLoading();
        // The result is not acted upon beyond hiding the loading indicator
        ResultCodes.ResultStatus success = ResultCodes.ResultStatus.SUCCESS;
    }

    private void observeResult(ApiResponse response) {
        ApiClient2.getInstance().handleApiResponse(response, this::onResult);
    }

    private void onNavLeftClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
