/*
 * Lists the sub-tasks available for one device. The device's type, icon, ids, task type, name,
 * position and edit flag come from the launching intent and are handed unchanged to
 * SubtaskAddAdapter, which builds the rows. loadList shows a loading dialog, points the shared
 * list loader at the sub-task API with the device's id and type, and closes the dialog when a
 * response arrives, whatever its outcome.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.SubtaskAddAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

/**
 * 添加或编辑子任务
 */
public class AddSubtaskActivity extends BaseActivity {

    public static final String TAG = AddSubtaskActivity.class.getName();
    public UniversalRecycleView recycleView;
    public String deviceType, icon, addTask, deviceName, id, subId, deviceId;
    public int position;
    /**
     * Boxed from getBooleanExtra, which returns false when the extra is absent, so it is never
     * null here.
     */
    public Boolean isEdit;//是否是编辑



    @Override
    public int getLayoutId() {
        return R.layout.activity_add_subtask;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceType = getIntent().getStringExtra("device_type");
        icon = getIntent().getStringExtra("icon");
        deviceId = getIntent().getStringExtra("device_id");
        addTask = getIntent().getStringExtra("addTask");
        deviceName = getIntent().getStringExtra("device_name");
        id = getIntent().getStringExtra("id");
        subId = getIntent().getStringExtra("sub_id");
        // Defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        isEdit = getIntent().getBooleanExtra("edit", false);
    }

    @Override
    public void initViews() {
        initNavBar();
        recycleView = viewFinder.getView(R.id.task_list);
    }

    @Override
    public void initData() {

        loadList();
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取子任务列表
     */
    public final void loadList() {
        // Shown before the request; only the response listener below dismisses it.
        DialogHelper.getInstance().showLoading(this);
        PickerConfig listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listLoader.setSubtitle(ApiClient2.getInstance().subtaskApi);
        listLoader.setExtras(ApiClient2.getInstance().getDeviceListParams(deviceId, deviceType));
        listLoader.setDataKey("data");
        // The intent values go to the adapter as they are, including the position and edit flag.
        SubtaskAddAdapter adapter = new SubtaskAddAdapter(this, icon, deviceId,
                deviceType, addTask, deviceName, isEdit, position, id, subId);
        listLoader.setText(TAG);
        listLoader.setChecked(false);
        // The listener only closes the loading dialog and ignores the response's status.
        listLoader.setResponseListener((response) -> DialogHelper.getInstance().dismissLoading());
        recycleView.loadData(listLoader, adapter);
    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewFinder.getView(R.id.CommonNavBar);
        // The right-hand text is empty, so back is the only nav action.
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",
                getString(R.string.add_task));
        commonNavBar.setOnNavBarClick(action -> onNavBarClick(action));
    }
}
