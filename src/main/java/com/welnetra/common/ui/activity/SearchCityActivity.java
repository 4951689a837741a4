/*
 * Lets the user search counties by name and set the chosen one as the city of the camera passed in
 * the intent. initList starts a paged list with an empty "countyname" parameter, and each
 * submitted query swaps that parameter and reloads. Selecting a county sends a "city_code" command
 * carrying its area id to the camera. Responses pass through ApiClient2.dispatch; failures show a
 * toast, while success leaves the screen open.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.CountyAdapter;
import app.device.model.DeviceBean;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

public class SearchCityActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        CountyAdapter.OnCountySelectedListener {

    /**
     * Read from "intent_bean" in initView; its camera id addresses the city command.
     */
    public DeviceBean camera;
    public SearchView searchView;
    public UniversalRVWithPullToRefresh recyclerView;
    public PickerConfig listRequest;
    public CountyAdapter adapter;

    /**
     * Results come from the "data" key; page "1" replaces the list, other pages append.
     */
    private void onListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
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

    private void requestList(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().dispatch(response, result -> onListResult(response, result));
    }

    /**
     * Success is silent and the screen stays open.
     */
    private void onSetResult(ResultCodes.ResultStatus status) {
        if (status != ResultCodes.ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    /**
     * Dismisses the loading shown by sendCitySetting.
     */
    private void requestSetCity(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().dispatch(response, result -> onSetResult(result));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onCountySelected(Map<String, Object> map) {
        // The "areaid" value is cast straight to int and sent as the city code.
        int areaCode = (int) map.get("areaid");
        sendCitySetting("city_code", areaCode);
    }

    /**
     * The layout is shared with SearchActivity through activity_search.
     */
    public final void initList() {
        recyclerView = viewFinder.getView(R.id.recycler_view);
        listRequest = new PickerConfig();
        listRequest.setSubtitle(ApiClient2.getInstance().citySearchUrl);
        listRequest.setExtras(ApiClient2.getInstance().buildParams("countyname", ""));
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setOptions("data");
        adapter = new CountyAdapter(this);
        adapter.setListener(this);
        listRequest.setText("SearchCityActivity");
        listRequest.setChecked(false);
        listRequest.setLeftText("page");
        listRequest.setTags(response -> requestList(response));
        recyclerView.loadData(listRequest, adapter, new LinearLayoutManager(this), false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.info("SearchCityActivity", "onQueryTextChange newText: " + newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.info("SearchCityActivity", "onQueryTextSubmit query: " + query);
        // Only the "countyname" parameter changes before the reload.
        this.listRequest.setExtras(ApiClient2.getInstance().buildParams("countyname", query));
        recyclerView.changeData(listRequest);
        return false;
    }

    /**
     * For a county with areaid 101, the command built from "city_code" and 101 is sent to the
     * camera's id, with loading shown until requestSetCity runs.
     */
    public final void sendCitySetting(String code, int value) {
        showLoading();
        String message = CommandBuilder.buildCommand(code, value);
        ApiClient2.getInstance().sendCommand("SearchCityActivity", camera.getCameraId(), message, response -> requestSetCity(response));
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
    }

    @Override
    public void initView() {
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        viewFinder.setClickListener(R.id.iv_back, this);
        searchView = viewFinder.getView(R.id.search_view);
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
    }
}
