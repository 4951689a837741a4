/*
 * Lists the sub-conditions available for one device. The device's type, icon, name, ids, position,
 * edit flag and current condition list come from the launching intent and are handed unchanged to
 * AddSubtaskAdapter, which builds the rows. loadList shows a loading dialog, points the shared
 * list loader at the sub-condition API with the device's id and type, and closes the dialog when a
 * response arrives, whatever its outcome. The nav bar has only a back action.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.AddSubtaskAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加子条件
 */
public class AddSubconditionActivity extends BaseActivity {

    public static final String TAG = AddSubconditionActivity.class.getName();
    public UniversalRecycleView recycleView;
    /**
     * Values read from the launching intent; any extra that is absent stays null.
     */
    public String deviceType, icon, id, condId, deviceName, deviceId;
    public boolean isEdit;
    public int index;
    public ArrayList<Map<String, Object>> conditionList;


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_subcondition;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceType = getIntent().getStringExtra("device_type");
        icon = getIntent().getStringExtra("icon");
        id = getIntent().getStringExtra("id");
        condId = getIntent().getStringExtra("cnd_id");
        deviceName = getIntent().getStringExtra("device_name");
        deviceId = getIntent().getStringExtra("device_id");
        // Defaults to 0 when absent and reaches the adapter as a string, so 3 becomes "3".
        index = getIntent().getIntExtra("index", 0);
        // False when the extra is absent.
        isEdit = getIntent().getBooleanExtra("edit", false);
        // Null when the launching intent has no condition list.
        conditionList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("conditionlist");
    }

    @Override
    public void initViews() {
        initNavBar();
        recycleView = viewFinder.getView(R.id.subcondition_list);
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
     * 获取子条件
     */
    public final void loadList() {
        // Shown before the request; only the response listener below dismisses it.
        DialogHelper.getInstance().showLoading(this);
        PickerConfig listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listLoader.setSubtitle(ApiClient2.getInstance().subconditionApi);
        listLoader.setExtras(ApiClient2.getInstance().getDeviceListParams(deviceId, deviceType));
        listLoader.setDataKey("data");
        AddSubtaskAdapter adapter = new AddSubtaskAdapter(this, icon, deviceId, deviceName, deviceType,
                condId, id, index + "", isEdit, conditionList);
        listLoader.setText(TAG);
        listLoader.setChecked(false);
        // The listener only closes the loading dialog and ignores the response's status.
        listLoader.setResponseListener((response) -> DialogHelper.getInstance().dismissLoading());
        recycleView.loadData(listLoader, adapter);
    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewFinder.getView(R.id.CommonNavBar);
        // The right-hand text is empty and onNavBarClick handles only the back action, so this
        // screen has no save button.
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",
                getString(R.string.add_subcondition));
        commonNavBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

}
