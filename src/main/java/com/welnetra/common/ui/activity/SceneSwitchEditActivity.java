/*
 * Loads the scenes of one child device into a plain RecyclerView and opens SceneSwitchTaskActivity
 * for a tapped row. initNavBar reads the DeviceBean from intent_bean and builds the adapter.
 * initView then requests the scene list by the device's child id and type TAG, so initNavBar must
 * run first. A successful response replaces the adapter data, and a failure shows the status
 * message.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.SceneSwitchAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneSwitchEditActivity extends BaseActivity implements SceneSwitchAdapter.OnSceneSwitchListener {

    public CommonNavBar navBar;
    public RecyclerView recyclerView;
    public List<Map<String, Object>> dataList;
    public SceneSwitchAdapter adapter;
    public DeviceBean childDevice;

    /**
     * Reads the list under "data" in the result map. The cast needs MapUtils.getList to return an
     * ArrayList, otherwise it throws.
     */
    private void onLoadResult(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            dataList = MapUtils.getList(response.getResultMap(), "data");
            adapter.setData((ArrayList<Map<String, Object>>) dataList);
        } else {
            showToast(status.getMessage());
        }
    }

    private void requestLoad(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> onLoadResult(response, status));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
            return;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scene_switch_list;
    }

    /**
     * deviceType is the TAG of the child device type. Loading is cleared in onLoadResult whatever
     * the status.
     */
    public void loadSceneList(String deviceType) {
        showLoading();
        ApiClient2.getInstance().fetchSceneSwitches(
                "SceneSwitchEditActivity",
                childDevice.getChildDeviceId(), deviceType,
                this::requestLoad);
    }

    public final void setupAdapter() {
        adapter = new SceneSwitchAdapter(this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The row position is passed as TASK_VALUE. The task screen uses it as the task index in its
     * detail and save requests.
     */
    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        Intent intent = new Intent(this, SceneSwitchTaskActivity.class);
        intent.putExtra("intent_bean", childDevice);
        intent.putExtra("ITEM_DATA", (Serializable) item);
        intent.putExtra("TASK_VALUE", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        loadSceneList(childDevice.getChildDeviceType().getDeviceTAG());
    }

    @Override
    public void initNavBar() {
        // Must be set before setupAdapter and initView use childDevice.
        childDevice = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                0, getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = ViewFinder.getView(R.id.recycle_view);
        setupAdapter();
    }

}
