/*
 * Lets the user pick one device from a pull-to-refresh list and hands the choice back to the
 * caller as an activity result. Each onResume rebuilds the list config and adapter, the list loads
 * the device list and passes the response to requestData, and onDataLoaded shows the save text in
 * the nav bar only when at least one device came back. Taps on rows store deviceId and deviceName
 * through onItemSelected, and a tap on the right nav text returns them as DEVICE_ID and
 * DEVICE_NAME extras.
 */
package com.selvomex.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import app.adapter.CameraSelectorAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

public class SelectorCameraActivity extends BaseActivity implements CameraSelectorAdapter.OnSelectListener {
    public static final String TAG = SelectorCameraActivity.class.getName();

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recycleList;
    public String deviceId;
    public String deviceName;
    /**
     * The left icon closes with no result, so the caller gets no data intent. The right text
     * returns a result only when at least one of deviceId or deviceName is set; before any row is
     * tapped it does nothing.
     */
    private void handleNavClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            if (!TextUtils.isEmpty(deviceId) || !TextUtils.isEmpty(deviceName)) {
                Intent intent = new Intent();
                intent.putExtra("DEVICE_ID", deviceId);
                intent.putExtra("DEVICE_NAME", deviceName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_selector_camera;
    }

    @Override
    public void initView() {
        initNavBar();
        recycleList = viewHelper.getView(R.id.recycle_list);
    }
    public final void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.selector_camera));
        navBar.setOnNavBarClick(this::handleNavClick);
    }
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemSelected(View view, Map<String, Object> item) {
        // Only records the latest choice; it becomes the result only when the right nav text is
        // tapped, and a tap on another row overwrites both values.
        deviceId = (String) item.get("device_id");
        deviceName = (String) item.get("device_name");
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the list config, adapter and request are rebuilt each time the
        // screen comes back to the front; the stored selection is not cleared here.
        super.onResume();
        showLoading();
        DialogHelper.getInstance().showProgress(this);
        PickerConfig pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_BIND_CAMERA_DATA);
        // The device list URL and the "data" key go into the config; "data" is the same key
        // onDataLoaded reads the device list from.
        pickerConfig.setSubtitle(ApiClient2.getInstance().deviceListUrl);
        pickerConfig.setOptions("data");
        CameraSelectorAdapter adapter = new CameraSelectorAdapter(this);
        adapter.setSelectListener(this);
        pickerConfig.setText(TAG);
        pickerConfig.setChecked(false);
        // requestData is handed to the list as its response callback, and it is where the progress
        // dialog shown above is dismissed.
        pickerConfig.setTags(this::requestData);
        recycleList.loadData(pickerConfig, adapter);
    }

    private void requestData(ApiResponse response) {
        DialogHelper.getInstance().dismissProgress();
        ApiClient2.getInstance().handleResponse(response, result -> onDataLoaded(response, result));
    }

    private void onDataLoaded(ApiResponse response, ResultCodes.ResultStatus result) {
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            ArrayList<DeviceBean> list = (ArrayList<DeviceBean>) MapUtils.getList(response.getResultMap(), "data", DeviceBean.class);
            // An empty or missing list clears the right text, which removes the only way to return
            // a result, so the caller gets no selection when no devices are bound.
            if (list != null && list.size() > 0) {
                navBar.setRightText(getString(R.string.Save_name));
            } else {
                navBar.setRightText("");
            }
        } else {
            showToast(result.getMessage());
        }
    }
}
