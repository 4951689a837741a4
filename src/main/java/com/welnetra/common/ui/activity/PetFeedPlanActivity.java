/*
 * Lists feeding plans or feeding-interaction plans for one device in a pull-to-refresh list, the
 * mode chosen by the IS_INTERACTIVE extra. loadFeedPlans builds a PickerConfig carrying the query,
 * empty-state style and subtitle, and hands it with a new adapter to the list, which loads the
 * data itself. It runs on every resume and after each deletion, so coming back from the add/edit
 * screen reloads the list. The right nav button and item taps open AddPetFeedPlanActivity with the
 * same device id and mode.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.PetFeedPlanAdapter;
import app.device.api.ApiClient2;
import app.device.model.PetFeedPlan;
import picker.model.PickerConfig;
import app.frame.core.net.ApiResponse;

import java.util.Map;

public class PetFeedPlanActivity extends BaseActivity implements PetFeedPlanAdapter.PlanClickListener, PetFeedPlanAdapter.PlanDeleteListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh listView;
    public PetFeedPlanAdapter adapter;
    public String tag = PetFeedPlanActivity.class.getName();
    /**
     * String taken from the "intent_bean" extra; passed to the plan queries, the adapter and the
     * add/edit screen.
     */
    public String beanId;
    /**
     * Selects interaction mode over plain plan mode; false when the extra is missing.
     */
    public boolean interactive;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        // The title depends on interactive, so the intent data must already be read here or the
        // plain plan title is shown.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(interactive ? R.string.feeding_interaction : R.string.feed_plan));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
        listView = ViewFinder.getView(R.id.recycle_list);
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            // Back through the nav bar reports RESULT_OK, the same as the system back key below.
            setResult(RESULT_OK);
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            // Opens the add screen with no PET_FEED_PLAN_DATA extra, unlike a tap on an existing
            // plan.
            Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
            intent.putExtra("intent_boolean", interactive);
            intent.putExtra("intent_bean", beanId);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        beanId = getIntent().getStringExtra("intent_bean");
        interactive = getIntent().getBooleanExtra("IS_INTERACTIVE", false);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPlanSelected(Map<String, Object> map, int position) {
        // Wraps the tapped row's map in a PetFeedPlan so the add/edit screen receives that plan's
        // values.
        PetFeedPlan plan = new PetFeedPlan();
        plan.setMap(map);
        Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
        intent.putExtra("intent_bean", beanId);
        intent.putExtra("intent_boolean", interactive);
        intent.putExtra("PET_FEED_PLAN_DATA", plan);
        startActivity(intent);
    }

    public final void loadFeedPlans() {
        showLoading();
        PickerConfig config = new PickerConfig();
        // The two modes differ in empty-state style, subtitle and query; everything after the
        // branch is shared.
        if (interactive) {
            config.setEmptyState(EmptyLayout.EmptyLayoutType.ADD_FEED_INTERACTION);
            config.setSubtitle(ApiClient2.getInstance().interactionSubtitle);
            config.setExtras(ApiClient2.getInstance().queryInteractionPlans(beanId, ""));
        } else {
            config.setEmptyState(EmptyLayout.EmptyLayoutType.ADD_FEED_PLAN);
            config.setSubtitle(ApiClient2.getInstance().feedPlanSubtitle);
            config.setExtras(ApiClient2.getInstance().queryFeedPlans(beanId, 1, ""));
        }
        config.setOptions("data");
        // A new adapter is made on every load, with both listeners attached again.
        adapter = new PetFeedPlanAdapter(this, beanId, interactive);
        adapter.setPlanListener(this);
        adapter.setDeleteListener(this);
        config.setText(tag);
        config.setLeftText("page");
        // The load callback only hides the loading indicator shown at the start.
        config.setTags(response -> onLoadFinished(response));
        listView.loadData(config, adapter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void onLoadFinished(ApiResponse response) {
        dismissLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first, so initData has no work.
        loadFeedPlans();
    }

    @Override
    public void onDeleted() {
        // After a plan is deleted, the whole list is queried again.
        loadFeedPlans();
    }
}
