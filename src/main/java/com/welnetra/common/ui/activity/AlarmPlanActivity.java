/*
 * Shows a camera's alarm plans in a list above a week view. loadData builds the list request once
 * into planRequest and planAdapter. Each onResume reuses them through reloadPlans, which starts a
 * new load and empties both the week view and the planMap cache. When a load returns, the plan
 * list container is shown only if the response holds at least one plan.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout.EmptyLayoutType;
import com.welnetra.common.widget.PlanWeekView;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.AlarmPlanAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import picker.model.PickerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPlanActivity extends BaseActivity implements PlanWeekView.PlanViewListener {

    public CommonNavBar navBar;
    public String logTag = AlarmPlanActivity.class.getName();

    public UniversalRecycleView planRecycleView;
    public AlarmPlanAdapter planAdapter;
    public PickerConfig planRequest;
    public PlanWeekView planWeekView;
    public DeviceBean deviceInfo;
    public Map<String,List<PlanWeekView.PlanItem>> planMap  = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_plan;
    }

    @Override
    public void initData() {
        super.initData();
        // Reads the DeviceBean under "intent_bean", not under the "intent_string" key the alarm
        // list screen uses.
        deviceInfo = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    public void clearPlans() {
        if (planMap.size() > 0) {
            planMap.clear();
        }
        // The week view is cleared even when planMap was already empty.
        planWeekView.clearData();
    }

    /**
     * Needs planRequest and planAdapter from loadData; until loadData has run, both are null.
     */
    public void reloadPlans() {
        planRecycleView.loadData(planRequest, planAdapter);
        // Clearing comes right after the load call, so old plans leave the week view while the new
        // data is still on its way.
        clearPlans();
    }

    private void onPlansLoaded(ApiResponse response) {
        updatePlanVisibility(response);
    }

    public final void updatePlanVisibility(ApiResponse response) {
        // A missing or empty "data" list hides the container: zero plans hides it, three plans
        // shows it.
        viewFinder.setVisible(R.id.plan_list_lin,
                MapUtils.getMapList(response.getResultMap(), "data").size() > 0);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadPlans();
    }

    @Override
    public void loadData() {
        planRequest = new PickerConfig();
        planRequest.setEmptyState(EmptyLayoutType.NO_LIST_DATA);
        planRequest.setSubtitle(ApiClient2.getInstance().planListUrl);
        planRequest.setExtras(ApiClient2.getInstance().getPlanList(deviceInfo.getCameraId()));
        planRequest.setOptions("data");
        planAdapter = new AlarmPlanAdapter(this,deviceInfo);
        planRequest.setText(logTag);
        planRequest.setChecked(false);
        // onPlansLoaded, through updatePlanVisibility, runs for every load of this request, both
        // the first one and each reload.
        planRequest.setTags(response -> onPlansLoaded(response));
        planRecycleView.loadData(planRequest, planAdapter);
    }

    @Override
    public void onPlanSelected(int day, int start, int end) {

    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        planRecycleView = viewFinder.getView(R.id.plan_list);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.plan_add),getString(R.string.alarm_plan));
        navBar.setOnNavBarClick((action) -> onNavBarClick(action));
        planWeekView =findViewById(R.id.planview);
        planWeekView.setViewClickListerner(this);
        planRecycleView.setNestedScrollingEnabled(false);
        planRecycleView.setFocusableInTouchMode(false);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {

        }
    }

}
