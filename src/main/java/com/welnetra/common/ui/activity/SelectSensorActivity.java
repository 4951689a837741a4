/*
 * Shows sensor types for the device passed as "intent_bean" in a four-column grid. The list
 * response goes to requestSensors, which hides loading; on success onSensorResult flattens each
 * category's "type" list into one list and replaces the adapter's items, otherwise it toasts the
 * status message. Selecting a sensor opens BrowserActivity with a URL built from ApiClient2's
 * browserUrl, the sensor's "device_type" and the device's camera id.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.adapter.SensorSelectAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;
import app.device.model.DeviceBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 选择传感器
 */
public class SelectSensorActivity extends BaseActivity implements SensorSelectAdapter.OnSensorSelectListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh sensorList;
    public PickerConfig listController;
    public SensorSelectAdapter sensorAdapter;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_sensor;
    }

    @Override
    public void initViews() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        initNavBar();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        initList();
    }

    public final void initNavBar() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_sensor));
        navBar.setOnNavBarClick(action -> onNavClick(action));
    }
    public final void initList(){
        sensorList = viewFinder.getView(R.id.recycle_view);
        sensorList.setISFirstDeal(false);
        // onSensorResult fills the adapter itself from the response.
        sensorList.isCustomData(true);
        listController = new PickerConfig();
        listController.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listController.setSubtitle(ApiClient2.getInstance().sensorSubtitle);
        listController.setExtras(ApiClient2.getInstance().getSensorExtras("2"));
        listController.setText("data");
        listController.setOptions("data");
        sensorAdapter = new SensorSelectAdapter(this);
        sensorAdapter.setListener(this);
        listController.setRightText("SelectSensorActivity");
        listController.setChecked(false);
        // The sensor list response is routed to requestSensors.
        listController.setTags(response -> requestSensors(response));
        showLoading();
        // Four columns per row come from the GridLayoutManager.
        sensorList.loadData(listController, sensorAdapter, new GridLayoutManager(this, 4));
    }


    private void onNavClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if(action== CommonNavBar.NavAction.RIGHT_TEXT){
        }
    }

    /**
     * onResponse of SensorData request.
     */
    private void requestSensors(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(response, result -> onSensorResult(response,result));
    }

    private void onSensorResult(ApiResponse response, ResultCodes.ResultStatus result) {
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            // The top-level "data" list holds one map per category.
            List<Map<String, Object>> sensorMaps = (List<Map<String, Object>>)MapUtils.getMapList(response.getResultMap(), "data");
            //合并各分类的子元素
            List<Map<String, Object>> sensors =  new ArrayList<Map<String, Object>>();
            // Example: categories with type lists [A, B] and [C] merge into [A, B, C] in category
            // order.
            for(Map<String, Object> map :sensorMaps){
                Collection<Map<String, Object>> sensorlist = (Collection<Map<String, Object>>)map.get("type");
                sensors.addAll(sensorlist);
            }
            // Old items are cleared before the merged list is set.
            sensorAdapter.clearItems();
            sensorAdapter.setItems(sensors);
            } else {
            showToast(result.getMessage());
        }
    }

    @Override
    public void onSensorSelected(Map<String, Object> sensorMap) {
      Object SensorType = sensorMap.get("device_type");
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", deviceBean.getCameraId());
        // The URL is browserUrl, the sensor type, then "&pid=" and the camera id; e.g. type 5 and
        // camera "abc" append "5&pid=abc".
        intent.putExtra("intent_string",ApiClient2.getInstance().browserUrl + SensorType + "&pid=" + deviceBean.getCameraId());
        startActivity(intent);
    }
}
