/*
 * Lets the user pick the room for the device passed as "intent_bean". initList fills a
 * PickerConfig and loads rooms into a StressGroupAdapter built with the device's current group id;
 * the list response dismisses loading and toasts any status other than success. The right nav text
 * sends the adapter's selected id as "group_id" through a room command. On success the id goes
 * back as "selected_room_id" with RESULT_OK and the screen finishes; otherwise the status message
 * is toasted.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.adapter.StressGroupAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;
import app.device.model.DeviceBean;

/**
 * 选择房间
 */
public class SelectRoomActivity extends BaseActivity implements StressGroupAdapter.OnGroupSelectListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh roomList;
    public PickerConfig listController;
    public StressGroupAdapter roomAdapter;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_room;
    }

    @Override
    public void initViews() {
        // initList reads this bean's group id, so initViews has to set it before initData runs.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.at_room));
        navBar.setOnNavBarClick(action -> onNavClick(action));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        initList();
    }

    public final void initList(){
        roomList = viewFinder.getView(R.id.recycler_view);
        listController = new PickerConfig();
        listController.setSubtitle(ApiClient2.getInstance().roomSubtitle);
        listController.setExtras(null);
        listController.setEmptyState(EmptyLayout.EmptyLayoutType.HOME_NO_DEVICE);
        listController.setText("data");
        listController.setOptions("data");
        listController.setRightText("SelectRoomActivity");
        listController.setChecked(false);
        // Integer.valueOf throws NumberFormatException if the group id string is not a decimal
        // integer.
        roomAdapter = new StressGroupAdapter(this, Integer.valueOf(deviceBean.getGroupId()));
        roomAdapter.setListener(this);
        // The room list response goes to requestRooms, which hides the loading view shown next.
        listController.setTags(response -> requestRooms(response));
        showLoading();
        roomList.loadData(listController, roomAdapter);
    }

    private void onNavClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
        else if(action== CommonNavBar.NavAction.RIGHT_TEXT){
            // The child device id is used when present, otherwise the camera id.
            saveRoomSelection(TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId(),
                    "group_id",
                    roomAdapter.getSelectedId());
        }
    }

    private void requestRooms(ApiResponse response){
        dismissLoading();
        ApiClient2.getInstance().handleResult(response, status -> onSaveFailed(status));
    }

    /**
     * Saves the selected room on the device.
     * @param deviceId  device to change
     * @param dpId  key of the setting
     * @param roomId  selected room id
     */
    public final void saveRoomSelection(String deviceId, String dpId, int roomId) {
        showLoading();
        // The room id is sent as its decimal string; saveRoom keeps the int for the result.
        ApiClient2.getInstance().sendRoomCommand("SelectRoomActivity", deviceId, dpId, String.valueOf(roomId),
                response -> saveRoom(roomId, response));
    }
    /**
     * onResponse of saveRoomSelection request.
     * @param roomId  room id to display after changed
     * @param response  http response
     */
    private void saveRoom(int roomId, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onSaveResult(roomId, status));
    }

    private void onSaveResult(int roomId, ResultCodes.ResultStatus status) {
        // Loading is hidden only after handleResult reports a status.
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Intent data = new Intent();
            // Returned as a string, e.g. room 12 becomes "12".
            data.putExtra("selected_room_id", String.valueOf(roomId));
            setResult(RESULT_OK, data);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    private void onSaveFailed(ResultCodes.ResultStatus status) {
        // Success needs no action here; the adapter shows the rooms.
        if(status != ResultCodes.ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }
}
