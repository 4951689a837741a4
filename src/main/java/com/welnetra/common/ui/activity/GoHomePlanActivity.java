/*
 * Lists the go-home plans of one device and opens AddGoHomePlanActivity to add or edit one. The
 * device comes from "intent_bean" and an optional sensor id from "intent_sensor_id", and both are
 * forwarded to the editor. loadPlanList sets up a paged pull-to-refresh request keyed by the
 * device's child id, or by its camera id when there is no child id; the response callback only
 * closes the loading indicator. Any editor result under request code 100 with RESULT_OK reloads
 * the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.GoHomePlanAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.frame.core.net.ApiResponse;

import java.io.Serializable;
import java.util.Map;

public class GoHomePlanActivity extends BaseActivity implements GoHomePlanAdapter.ItemClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////

    public UniversalRVWithPullToRefresh recyclerView;
    public CommonNavBar navBar;
    public GoHomePlanAdapter adapter;

    /**
     * Read in initView; loadPlanList and both editor launches dereference it, so the caller has to
     * pass it.
     */
    public DeviceBean device;
    /**
     * May be null or empty; it is forwarded only when StringUtils reports it non-empty.
     */
    public String sensorId;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    public void initView() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.list_icon_add, getString(R.string.go_home_plan));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        recyclerView = viewFinder.getView(R.id.recycle_list);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadData() {
        loadPlanList();
    }


    ///////////////////////////////////////////////////////////////////////////
    // 网络请求
    ///////////////////////////////////////////////////////////////////////////

    public final void loadPlanList() {
        adapter = new GoHomePlanAdapter(this);
        adapter.setItemClickListener(this);
        PickerConfig config = new PickerConfig();
        config.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA_GOBACK);
        config.setSubtitle(ApiClient2.getInstance().planSubtitle);
        // noChildId is true when the child device id is empty. Plans are then queried by camera id;
        // otherwise they are queried by the child device id.
        boolean noChildId = TextUtils.isEmpty(device.getChildDeviceId());
        String productId = noChildId ? device.getCameraId() : device.getChildDeviceId();
        config.setExtras(ApiClient2.getInstance().getDeviceParams(productId,null));
        config.setOptions("data");
        config.setText("GoHomePlanActivity");
        config.setLeftText("page");
        config.setTags(response -> onDataLoaded(response));
        // showLoading is posted to the nav bar's message queue instead of being called directly,
        // so it runs after the current setup pass finishes.
        navBar.post(this::showLoading);
        recyclerView.loadData(config, adapter);
    }



    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(GoHomePlanActivity.this, AddGoHomePlanActivity.class);
            intent.putExtra("intent_bean", device);
            if (!StringUtils.isEmpty(sensorId))
                intent.putExtra("intent_sensor_id", sensorId);
            startActivityForResult(intent, 100);
        }
    }

    private void onDataLoaded(ApiResponse response) {
        dismissLoading();
    }

    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        Intent intent = new Intent(this, AddGoHomePlanActivity.class);
        intent.putExtra("intent_bean", device);
        // Edit mode differs from add only by the "ITEM" extra, which carries the tapped row's map.
        intent.putExtra("ITEM", (Serializable) item);
        if (!StringUtils.isEmpty(sensorId))
            intent.putExtra("intent_sensor_id", sensorId);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the list as it is; only a saved result triggers a refresh.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 100) {
            recyclerView.setRefresh();
        }
    }
}
