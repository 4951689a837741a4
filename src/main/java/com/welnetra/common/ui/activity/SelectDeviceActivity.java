/*
 * Shows a device list with checkable rows for a group. Device ids already in the group arrive as a
 * comma-separated extra and are handed to the adapter with the group name. initData fills a
 * PickerConfig and loads the list through UniversalRecycleView, first seeding the adapter with the
 * "data" list of BaseContext's pending request when one exists. Each selection change arrives in
 * onSelectionChanged, which rebuilds selectedMacIds and selectedCount. The list response goes to
 * submitDevices, which closes DialogHelper's dialog and passes the result to
 * ApiClient2.handleResult.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.adapter.DeviceSelectAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity implements DeviceSelectAdapter.OnSelectionChangedListener {
    public static String TAG = SelectDeviceActivity.class.getName();
    public UniversalRecycleView deviceList;
    public DeviceSelectAdapter deviceAdapter;
    public PickerConfig listController;
    public ArrayList selectedDevices = new ArrayList();
    /**
     * Number of ids in the last list reported by the adapter; 0 when empty.
     */
    public int selectedCount = 0;
    public String macIds;
    /**
     * Comma-joined ids from the last selection change; empty when nothing is selected.
     */
    public String selectedMacIds = "";
    public String groupNick;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_device;
    }

    @Override
    public void initViews() {
        initNavBar();
        deviceList = viewFinder.getView(R.id.device_list);
        deviceAdapter = new DeviceSelectAdapter(this);
        // The comma-separated ids of devices already in the group, taken from
        // "group_device_macid".
        macIds = getIntent().getStringExtra("group_device_macid");
        groupNick = getIntent().getStringExtra("group_nick");

        if(!TextUtils.isEmpty(macIds)){
           if (macIds.contains(",")) {
               macIds.split(",");
           }
           // The adapter receives the full comma-separated string.
           deviceAdapter.setSelectedIds(macIds);
           deviceAdapter.setGroupName(groupNick);
       }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The group name is applied again each time the screen resumes.
        deviceAdapter.setGroupName(groupNick);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
     
        listController = new PickerConfig();
        listController.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listController.setSubtitle(ApiClient2.getInstance().deviceSubtitle);
        listController.setExtras(ApiClient2.getInstance().getDeviceExtras());
        listController.setText("data");
        listController.setOptions("data");
        listController.setRightText(TAG);
        listController.setChecked(false);
        // The response of the list request is routed to onSubmitRequest.
        listController.setTags(response -> onSubmitRequest(response));
        // With a pending request, its cached "data" list is put in the adapter before loadData.
        if (BaseContext.instance.getPendingRequest() != null) {
            ArrayList<Map<String, Object>> cachedList = MapUtils.getMapList(BaseContext.instance.getPendingRequest().getResultMap(), "data");
            deviceAdapter.setItems(cachedList);
            deviceList.loadData(listController, deviceAdapter);
        } else {
            deviceList.loadData(listController, deviceAdapter);
        }
    }

    public final void initNavBar() {
        CommonNavBar nav_bar= viewFinder.getView(R.id.CommonNavBar);
        nav_bar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.select_device));
        nav_bar.setOnNavBarClick(action -> onNavClick(action));
    }
    private void onNavClick(CommonNavBar.NavAction action) {
                if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                    finish();
                } else  if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
                 }
            }

    @Override
    public void onSelectionChanged(ArrayList list) {
        // This local buffer shadows the macIds field, which keeps the intent value.
        StringBuffer macIds = new StringBuffer();
        // Example: a list of "a", "b", "c" gives "a,b,c" and a count of 3; an empty list resets
        // both.
        if(list.size()>0) {
            selectedCount = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (i == (list.size() - 1)) {
                    macIds.append(list.get(i));
                } else {
                    macIds.append(list.get(i));
                    macIds.append(",");
                }
            }
            selectedMacIds = macIds.toString();
        }
            else{
            macIds.setLength(0);
            selectedMacIds = "";
            selectedCount = 0;
        }
    }
    private void onSubmitRequest(ApiResponse response) {
        submitDevices(response);
    }

    /**
     * Handles the response of the list request.
     * @param response  http response
     */
    public final void submitDevices(ApiResponse response) {
        // The dialog is dismissed before the result is handled.
        DialogHelper.getInstance().dismiss();
        ApiClient2.getInstance().handleResult(response, result -> {
            if (result == ResultCodes.ResultStatus.SUCCESS) {
            }
        });
    }
}
