/*
 * Lists gateways in a pull-to-refresh recycler and routes taps either to a web page or to a QR
 * scanner. loadGatewayList builds a PickerConfig holding the request extras and empty state, then
 * hands it with a GatewayAdapter to the recycler, which does the loading. The config's callback
 * closes the loading indicator. The list is refreshed on every resume and again when a task with
 * id "accessInvite" finishes. Tapping a gateway opens BrowserActivity on a URL built from the API
 * base URL, the bound device's tag and the gateway's device id.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.GatewayAdapter;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import picker.model.PickerConfig;
import app.frame.core.net.ApiResponse;

import java.util.Map;

public class GatewayListActivity extends BaseActivity implements GatewayAdapter.OnGatewayClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////
    public static final String TAG = GatewayListActivity.class.getName();
    public CommonNavBar navBar;
    /**
     * Assigned in initView; onResume calls setRefresh on it, so it has to be set before the first
     * resume.
     */
    public UniversalRVWithPullToRefresh recyclerView;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_station_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume reloads the list after coming back from the scanner or the
        // browser.
        recyclerView.setRefresh();
    }

    @Override
    public void onTaskFinished(ApiResponse response) {
        super.onTaskFinished(response);
        // Only the "accessInvite" task triggers a reload; all other finished tasks are left to the
        // base class.
        if ("accessInvite".equals(response.getTaskId())) {
            showLoading();
            recyclerView.setRefresh();
        }
    }

    @Override
    public void loadData() {
        loadGatewayList();
    }

    @Override
    public void initView() {
        this.navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.qrcode_add),
                 getString(R.string.select_gateway));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        recyclerView = viewFinder.getView(R.id.recycleView);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 事件处理
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onGatewayClick(Map<String, Object> item) {
        Intent intent = new Intent(GatewayListActivity.this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", (String)item.get("device_id"));
        // The gateway's device id is used twice: as the "intent_device_Id" extra and as the pid
        // parameter appended after the base URL and the bound device's tag.
        intent.putExtra("intent_string", ApiClient2.getInstance().baseUrl + DeviceBindChecker.getInstance().getDeviceInfo().getDeviceTAG()+"&pid="+item.get("device_id"));
        startActivity(intent);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 网络请求
    ///////////////////////////////////////////////////////////////////////////


    public final void loadGatewayList() {
        PickerConfig config = new PickerConfig();
        config.setEmptyState(EmptyLayout.EmptyLayoutType.FAMILY_ENPTY);
        config.setSubtitle(ApiClient2.getInstance().gatewaySubtitle);
        config.setExtras(ApiClient2.getInstance().getExtraParams(""));
        config.setOptions("data", "gateways");
        GatewayAdapter adapter = new GatewayAdapter(GatewayListActivity.this);
        adapter.setListener(this);
        config.setText(TAG);
        config.setChecked(false);
        // The callback only dismisses the loading indicator shown just below, so showing and
        // dismissing are paired through the config.
        config.setTags(response -> onDataLoaded(response));
        showLoading();
        recyclerView.loadData(config, adapter);
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {
            Intent intent = new Intent(GatewayListActivity.this, DeviceScanCodeActivity.class);
            // The scanner learns which device type to add from the GK1 model's tag.
            intent.putExtra("device_type_str", DeviceModel.GK1.getDeviceTAG());
            startActivity(intent);
        }
    }

    private void onDataLoaded(ApiResponse response) {
        dismissLoading();
    }
}
