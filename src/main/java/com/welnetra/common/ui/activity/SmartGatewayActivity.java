/*
 * Shows the sub-devices of one gateway, whose DeviceBean arrives under "intent_bean", in a
 * pull-to-refresh list, and opens a detail screen for a tapped child based on its template or
 * device type. initParams reads the bean. initView binds the nav bar, the list and the
 * online-status label. initData calls loadList, which gives the list view a PickerConfig holding
 * the gateway device-list URL and parameters. Before forwarding, onSubDeviceClick writes the
 * tapped child's id, type and template into the shared bean, and onResume clears those fields and
 * refreshes the list. A bean returned by the settings screen replaces the shared one.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.GatewayDeviceAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import lib.framework.core.data.NetResultType;

import java.io.Serializable;
import java.util.Map;

public class SmartGatewayActivity extends BaseActivity implements GatewayDeviceAdapter.GatewayDeviceClickListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh listView;
    public PickerConfig pickerConfig;
    public GatewayDeviceAdapter adapter;
    /**
     * The gateway bean forwarded to every screen opened from here; its child fields are
     * overwritten on each tap and reset in onResume, so it carries at most one child at a time.
     */
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_gateway;
    }

    @Override
    public void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // onSubDeviceClick, initView and loadList all read this bean, so this screen must be opened with
        // it.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSubDeviceClick(Map<String, Object> map) {
        DeviceModel deveiceType = DeviceModel.getDeveiceType((String) map.get("device_type"));
        deveiceType.setCameraName((String) map.get("device_name"));
        // The child's identity is stored on the gateway bean rather than in a new bean, so the
        // opened screen reads both gateway and child from the same "intent_bean" extra.
        deviceBean.setChildDeviceId((String) map.get("device_id"));
        deviceBean.setChildDeviceType(deveiceType);
        deviceBean.setTemplate((String) map.get("template"));
        Intent intent = new Intent();
        // A non-empty template wins over every type check: for example, a switch-type child that
        // has a template still opens in BrowserActivity, with the template string, the bean and
        // the child id.
        if (!StringUtils.isEmpty(deviceBean.getTemplate())) {
            intent.setClass(this, BrowserActivity.class);
            intent.putExtra("intent_string", deviceBean.getTemplate());
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_device_Id", deviceBean.getChildDeviceId());
            startActivity(intent);
        } else {
            // Without a template, the checks run in order and the first match wins: switch family,
            // GC1 tag, I9P series, GCM, GRM, GSK6. Any other type falls back to SensorActivity.
            // Each branch passes the raw item map as DEVICE_ITEM, so that map must be Serializable
            // at runtime or the cast throws.
            if (DeviceModel.isSwitchDevice(DeviceModel.getDeveiceType((String) map.get("device_type")))) {
                intent.setClass(this, SmartSwitchActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else if (DeviceModel.GC1.getDeviceTAG().equals(map.get("device_type"))) { // 智能插座
                intent.setClass(this, SmartSocketActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else if (DeviceModel.isI9PSeries(DeviceModel.getDeveiceType((String) map.get("device_type")))) {
                intent = new Intent(this, LockDetailActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else if (DeviceModel.GCM.getDeviceTAG().equals(map.get("device_type"))) {
                intent = new Intent(this, DoorCurtainActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else if (DeviceModel.GRM.getDeviceTAG().equals(map.get("device_type"))) {
                intent = new Intent(this, RollerShutterActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else if (DeviceModel.GSK6.getDeviceTAG().equals(map.get("device_type"))) {
                intent.setClass(this, SmartMultiSwitchActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            } else {
                intent.setClass(this, SensorActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("DEVICE_ITEM", (Serializable) map);
                startActivity(intent);
            }
        }
    }

    /**
     * Set as the list's response callback in loadList; parseResult reduces the response to a
     * status for onBindResult.
     */
    private void processResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> onBindResult(status));
    }

    private void onBindResult(ResultCodes.ResultStatus status) {
        // Dismisses the indicator that loadList showed, whatever the status.
        hideLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {

        }
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_SECOND) {
            // RIGHT_SECOND opens SelectSensorActivity with only the gateway bean. RIGHT_FIRST
            // opens settings under request code 100, which onActivityResult matches.
            Intent intent = new Intent(this, SelectSensorActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivityForResult(intent, 100);
        }
    }

    public final void loadList() {
        pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        // The config's subtitle carries the gateway device-list URL, and its extras carry the
        // request parameters built from the gateway's camera id and two empty strings; rows are
        // read from the response's "data" key.
        pickerConfig.setSubtitle(ApiClient2.getInstance().gatewayDeviceListUrl);
        pickerConfig.setExtras(ApiClient2.getInstance().getGatewayDeviceListParams(deviceBean.getCameraId(), "", ""));
        pickerConfig.setDataKey("data");
        pickerConfig.setText("SmartGatewayActivity");
        pickerConfig.setLeftText("page");

        // A new adapter is built on each call, with this activity as its click listener, so row
        // taps reach onSubDeviceClick.
        adapter = new GatewayDeviceAdapter(this);
        adapter.setOnItemClickListener(this);
        pickerConfig.setCallback(response -> processResponse(response));
        showLoading();
        listView.loadData(pickerConfig, adapter, false);
    }

    /**
     * 网络监听
     */
    @Override
    public void onNetworkStateChanged(ApiResponse apiResponse) {
        super.onNetworkStateChanged(apiResponse);
        //刷新列表
        if (apiResponse.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            listView.setRefresh();
        }
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera,
                R.drawable.select_add, deviceBean == null ? "" : deviceBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        listView = ViewFinder.getView(R.id.recycle_view);
        String status;
        // "1" shows online and "2" shows sleep; any other value, including null, shows offline.
        if ("1".equals(deviceBean.getOnline())) {
            status = getString(R.string.online);
        } else if ("2".equals(deviceBean.getOnline())) {
            status = getString(R.string.device_sleep);
        } else {
            status = getString(R.string.offline);
        }
        ViewFinder.setText(R.id.tv_gateway_status, status);
    }

    @Override
    public void initData() {
        loadList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Only a non-null bean from the settings screen replaces the current one; the
                    // nav bar title then follows its new camera name.
                    DeviceBean bean = (DeviceBean) data.getSerializableExtra("intent_bean");
                    if (bean != null) {
                        deviceBean = bean;
                        navBar.setTitle(deviceBean.getCameraName());
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child or settings screen reloads the
        // sub-device list.
        listView.setRefresh();
        if(deviceBean !=null) {
            // Clearing the child fields means nav-bar actions, which forward the same bean, never
            // carry the child from the last tap.
            deviceBean.setChildDeviceId("");
            deviceBean.setChildDeviceType(null);
            deviceBean.setTemplate("");
        }
    }
}
