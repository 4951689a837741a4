/*
 * Searches a device catalogue by text and routes a tapped result to a setup screen chosen by its
 * device type. initList starts a paged list with an empty query, and each submitted query swaps
 * the parameters and reloads. Separately, requestList fetches detail data stored in gatewayInfo,
 * which navigateToGateway uses to pick between a toast, a browser page for a single gateway, or
 * the gateway list. Both network responses pass through ApiClient2.dispatch, which reports a
 * status for the success and error branches.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.SearchResultAdapter;
import app.device.model.DeviceModel;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        SearchResultAdapter.OnResultClickListener {

    public SearchView searchView;
    public UniversalRVWithPullToRefresh recyclerView;
    public SearchResultAdapter adapter;
    public PickerConfig listRequest;
    public String guidePic;
    public DeviceModel deviceType;
    /**
     * The "data" map of the detail response; null until that request succeeds, and
     * navigateToGateway refetches while it is null.
     */
    public Map<String, Object> gatewayInfo;

    /**
     * On failure gatewayInfo keeps its previous value, possibly null, and a toast shows the status
     * message.
     */
    private void onDetailResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            this.gatewayInfo = MapUtils.getMap(response.getResultMap(), "data");
        }else {
            showToast(status.getMessage());
        }
    }

    private void requestDetail(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,result -> onDetailResult(response,result));
    }

    private void onListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Results come from the "data" key of the response.
            ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            // the first page replaces the list, later pages are appended
            if ("1".equals(listRequest.getRightText())) {
                adapter.replaceData(list);
            } else {
                adapter.appendData(list);
            }
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Hides the loading indicator before dispatching.
     */
    private void onListLoaded(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().dispatch(response,result -> onListResult(response,result));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onResultClick(Map<String, Object> map) {
        deviceType = DeviceModel.getDeveiceType((String) map.get("device_type"));
        String guidePic = (String) map.get("guide_pic");
        this.guidePic =guidePic;
        navigateByDevice(deviceType, guidePic);

    }

    /**
     * Fetches the detail data behind gatewayInfo; the result arrives through requestDetail and
     * onDetailResult.
     */
    public void requestList(){
        ApiClient2.getInstance().queryDetail("SearchActivity", response -> requestDetail(response));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.info("SearchActivity", "onQueryTextChange newText: " + newText);
        return false;
    }

    /**
     * The first load uses an empty search term and reads results from "data".
     */
    public final void initList() {
        recyclerView = viewFinder.getView(R.id.recycler_view);
        listRequest = new PickerConfig();
        listRequest.setSubtitle(ApiClient2.getInstance().searchUrl);
        listRequest.setExtras(ApiClient2.getInstance().buildSearchParams(""));
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setOptions("data");
        adapter = new SearchResultAdapter(this);
        adapter.setListener(this);
        listRequest.setText("SearchActivity");
        listRequest.setChecked(false);
        listRequest.setLeftText("page");
        listRequest.setTags(response -> onListLoaded(response));
        recyclerView.loadData(listRequest, adapter, new LinearLayoutManager(this), false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.info("SearchActivity", "onQueryTextSubmit query: " + query);
        listRequest.setExtras(ApiClient2.getInstance().buildSearchParams(query));
        recyclerView.changeData(listRequest);
        return false;
    }

    /**
     * Branches are tried in order, so a type matching several checks takes the first: gateway
     * children, then gateway, I9P and G3 types to the scan screen, then I9 types to scene
     * selection, and anything else opens the guide page in the browser.
     */
    public final void navigateByDevice(DeviceModel type, String guide) {
        if (DeviceModel.isGatewayCildDevice(type)) {
            navigateToGateway(type.getDeviceTAG());
        }else if ((DeviceModel.isGateway(type)) || DeviceModel.isI9PSeries(type) || DeviceModel.isG3Series(type)){
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", type.getDeviceTAG());
            startActivity(intent);
        }else if ((DeviceModel.isI9Series(type))){
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDeviceInfo(type);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guide);
            startActivity(intent);
        }
    }

    /**
     * With no detail data yet, a fetch is started and nothing opens, so a later tap is needed.
     * With "cnt" of 1 the first gateway's device_id is appended to the gateway URL after the tag
     * and "&pid="; with more the device type is recorded and the gateway list opens.
     */
    public final void navigateToGateway(String deviceTAG) {
        if (gatewayInfo == null) {
            requestList();
            return;
        }
        int counts = (int) gatewayInfo.get("cnt");
        if (counts == 0) {
            showToast(getString(R.string.add_gateway_tips));
        } else if (1 == Integer.valueOf(counts)) {
            ArrayList<Map<String,Object>>gateways = MapUtils.getList(gatewayInfo, "gateways");
            String deviceId = (String) gateways.get(0).get("device_id");
            Intent intent = new Intent(SearchActivity.this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            intent.putExtra("intent_string", ApiClient2.getInstance().gatewayUrlBase+deviceTAG+"&pid="+deviceId);
            SearchActivity.this.startActivity(intent);
        } else {
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceTAG));
            viewFinder.startActivity(this, GatewayListActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void initData() {
        initList();
        requestList();
    }

    @Override
    public void initView() {
        viewFinder.setClickListener(R.id.iv_back, this);
        searchView = viewFinder.getView(R.id.search_view);
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setSingleLine();
        // Caps the query at 50 characters.
        searchText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
    }
}
