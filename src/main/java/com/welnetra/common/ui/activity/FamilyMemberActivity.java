/*
 * Shows the members of a device, optionally in a select mode, and opens screens to add or edit
 * them. initView reads the device and builds a bottom sheet offering two member roles; initData
 * builds the member-list request for the camera id and an optional sensor id and loads it through
 * a MemberSelectAdapter. After each successful load actionType becomes 0 if the list is empty and
 * 1 otherwise. onClick then uses it: with no members the add button goes straight to
 * AddMemberActivity with type 0, otherwise the sheet asks for the role first. Every add or edit
 * screen starts with request code 100, and a RESULT_OK reply refreshes the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.adapter.MemberSelectAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DensityUtil;
import app.dialog.ResizableBottomSheetDialog;
import picker.model.PickerConfig;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;

import java.io.Serializable;
import java.util.Map;

public class FamilyMemberActivity extends BaseActivity implements MemberSelectAdapter.OnMemberSelectListener {
    public static final String className = FamilyMemberActivity.class.getName();
    public CommonNavBar navBar;
    public DeviceBean device;
    public UniversalRVWithPullToRefresh refreshList;
    public ResizableBottomSheetDialog bottomDialog;
    public boolean selectMode;
    /**
     * Set from the list size after each successful load and again when a role is chosen in the
     * bottom sheet.
     */
    public int actionType = 0;//0：管理员，1：普通成员

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_list;
    }


    @Override
    public void onSelect(Map<String, Object> map) {

        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        intent.putExtra("ITEM", (Serializable) map);
        // Both branches pass ACTION_TYPE parsed from the member's user_category string and differ
        // only in the target screen, AddMemberActivity for I10M-series devices and MemberActivity
        // otherwise. A null or non-numeric user_category makes Integer.valueOf throw
        // NumberFormatException.
        if (DeviceModel.isI10MSeries(device.getDeviceType())) {
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", Integer.valueOf((String) map.get("user_category")));
            startActivityForResult(intent, 100);
        } else {
            intent.setClass(this, MemberActivity.class);
            intent.putExtra("ACTION_TYPE", Integer.valueOf((String) map.get("user_category")));
            startActivityForResult(intent, 100);
        }

    }

    public final void showBottomDialog() {
        // The integer division comes first, so a 1080-pixel-wide screen gives 360, and the same
        // value is passed as both width and height.
        int width = DensityUtil.getScreenWidth(this) / 3 * 1;
        int height = width;
        bottomDialog = new ResizableBottomSheetDialog(this, width, height);
        bottomDialog.setContentView(R.layout.sheet_dialog_base_layout);
        bottomDialog.setContainerColor(R.id.root_view, R.color.transparent);
        ((TextView) bottomDialog.findViewById(R.id.tv_item_1)).setText(getString(R.string.admin_user));
        ((TextView) bottomDialog.findViewById(R.id.tv_item_2)).setText(getString(R.string.base_user));
        // Both role items go to this activity's onClick, which sets actionType from the item
        // chosen before opening AddMemberActivity.
        bottomDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        bottomDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        // The sheet is built once from initView and only shown later from onClick, so the same
        // instance and listeners are reused.
        bottomDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(v));
    }

    private void dismissDialog(View v) {
        bottomDialog.dismiss();
    }

    @Override
    public void onEventMessage(ApiResponse deviceEvent) {
        super.onEventMessage(deviceEvent);
        if ("accessInvite".equals(deviceEvent.getTaskId())) {
            showLoading();
            refreshList.setRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a plain back press that leaves RESULT_CANCELED,
        // is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            refreshList.setRefresh();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The intent and its device extra are built before branching, so every add path shares
        // them.
        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        if (R.id.tv_add_member == id) {
            if (actionType == 0) {
                intent.setClass(this, AddMemberActivity.class);
                intent.putExtra("ACTION_TYPE", actionType);
                startActivityForResult(intent, 100);
            } else {
                // When members are already loaded, the role has to be chosen first; the sheet
                // items lead to the two branches below.
                bottomDialog.show();
            }
        } else if (id == R.id.tv_item_1) {
            actionType = 0;
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", actionType);
            startActivityForResult(intent, 100);
        } else if (id == R.id.tv_item_2) {
            actionType = 1;
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", actionType);
            startActivityForResult(intent, 100);
        }

    }

    @Override
    public void initView() {
        // Read here, not in initData, because the nav bar's RIGHT_TEXT handler also sends it on;
        // initData finishes the screen if it is null.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        viewFinder.setOnClick(R.id.tv_add_member, this);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.log), getString(R.string.family_mem));
        navBar.setOnNavBarClick(action -> handleNavAction(action));

        refreshList = viewFinder.getView(R.id.recycleView);
        showBottomDialog();
    }

    private void handleNavAction(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            Intent intent = new Intent(this, LockLogActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        // sensorId is null when the extra is absent and is passed to getMemberList unchanged;
        // LOCK_USER_ID defaults to 0.
        String sensorId = getIntent().getStringExtra("intent_sensor_id");
        selectMode = getIntent().getBooleanExtra("IS_SELECT", false);
        int lockUserId = getIntent().getIntExtra("LOCK_USER_ID", 0);
        if (device == null) {
            finish();
            return;
        }

        PickerConfig cfg = new PickerConfig();
        cfg.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        cfg.setSubtitle(ApiClient2.getInstance().memberSubtitle);
        cfg.setExtras(ApiClient2.getInstance().getMemberList(device.getCameraId(), sensorId));
        cfg.setOptions("data");
        MemberSelectAdapter adapter = new MemberSelectAdapter(this, selectMode, lockUserId);
        adapter.setListener(this);
        cfg.setText(className);
        cfg.setChecked(false);
        // On each response the loading view is hidden first, and then the response is turned into
        // a ResultStatus that updates actionType.
        cfg.setCallback(response -> loadData(adapter, response));
        navBar.post(() -> showLoading());
        refreshList.setISFirstDeal(false);
        refreshList.loadData(cfg, adapter);
    }

    private void loadData(MemberSelectAdapter adapter, ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().request(response, result -> onLoadResult(adapter, result));
    }

    private void onLoadResult(MemberSelectAdapter adapter, ResultStatus result) {
        if (result == ResultStatus.SUCCESS) {
            // actionType changes only on SUCCESS, so a failed load keeps its previous value,
            // starting from 0.
            if (adapter.getData().isEmpty()) {
                actionType = 0;
            } else {
                actionType = 1;
            }
        }

    }
}
