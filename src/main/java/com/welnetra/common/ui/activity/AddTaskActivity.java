/*
 * Lists tasks for one device and also offers a delay, which is returned to the calling screen.
 * initData loads the task list through the shared list loader with AddTaskAdapter and the addTask
 * type. Tapping ev_delay opens DelayTimeDialog; its choice arrives in onDelaySelected, which
 * passes it to returnResult. returnResult picks a target class from the addTask type, puts the
 * delay values on the result intent and finishes with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.AddTaskAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.dialog.DelayTimeDialog;
import picker.model.PickerConfig;

/**
 * 添加任务
 */
public class AddTaskActivity extends BaseActivity implements DelayTimeDialog.DelayListener {

    public static final String TAG = AddTaskActivity.class.getName();
    public UniversalRecycleView taskList;
    public String deviceId;
    /**
     * Chooses the target class in returnResult and must be non-null there, since equals is called
     * on it.
     */
    public String addTaskType;


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        addTaskType = getIntent().getStringExtra("addTask");
        deviceId = getIntent().getStringExtra("device_id");
    }

    @Override
    public void initViews() {
        initNavBar();
        taskList = viewFinder.getView(R.id.task_list);
        viewFinder.getView(R.id.ev_delay).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The loading dialog is closed by the response listener below, on any outcome.
        DialogHelper.getInstance().showLoading(this);
        PickerConfig listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listLoader.setSubtitle(ApiClient2.getInstance().taskApi);
        listLoader.setExtras(ApiClient2.getInstance().getTaskListParams("0", deviceId));
        listLoader.setDataKey("data");
        AddTaskAdapter adapter = new AddTaskAdapter(this, addTaskType);
        listLoader.setText(TAG);
        listLoader.setChecked(false);
        listLoader.setResponseListener((response) -> DialogHelper.getInstance().dismissLoading());
        taskList.loadData(listLoader, adapter);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ev_delay) {

            // The dialog starts from "0", and this activity is its listener, so a choice comes
            // back through onDelaySelected.
            DelayTimeDialog dialog = new DelayTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);

        }


    }


    /**
     * The intent is only returned as result data; an addTask value matching none of the four
     * branches leaves it without a class.
     */
    public final void returnResult(int delay, int hour, int minute) {
        Intent intent = new Intent();
        if (addTaskType.equals("addTimer")) {
            intent.setClass(this, AddTimeTaskActivity.class);
        } else if (addTaskType.equals("addOneKey")) {
            intent.setClass(this, OneClickExecutionActivity.class);
        } else if (addTaskType.equals("addCondition")) {
            intent.setClass(this, IntelligentLinkageActivity.class);
        } else if (addTaskType.equals("smart")) {
            intent.setClass(this, SceneSwitchTaskActivity.class);
        }
        // The hour goes under the "minute" key and the minute under "second", next to the combined
        // value in "delay".
        intent.putExtra("delay", delay);
        intent.putExtra("minute", hour);
        intent.putExtra("second", minute);
        intent.putExtra("device_id", deviceId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",
                getString(R.string.add_task));
        commonNavBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    @Override
    public void onDelaySelected(String title, int hour, int minute) {
        // Combines the two parts as hour × 60 + minute: 1 and 30 give 1 × 60 + 30 = 90.
        returnResult(hour * 60 + minute, hour, minute);

    }
}
