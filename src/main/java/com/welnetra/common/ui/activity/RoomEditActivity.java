/*
 * Adds a new room or edits an existing one, including its name, icon and member devices.
 * ACTION_TYPE picks the mode (0 means add), and the "ITEM" map holds the room being edited or is
 * null when adding. Every device is loaded into a list where the current room's devices start
 * selected. The icon comes back from RoomIconActivity through onActivityResult. Saving an added
 * room first creates it with addRoom and then reuses the edit path, submitRoom, to set its
 * devices. A successful save or delete returns RESULT_OK and closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.RoomEditAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.device.touch.RoomSelector;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomEditActivity extends BaseActivity {

    public PickerConfig pageRequest;
    public UniversalRVWithPullToRefresh refreshList;
    public RoomEditAdapter roomAdapter;
    public CommonNavBar navBar;
    public Map<String, Object> groupData;
    public int actionType; // 0:添加房间 1:编辑房间
    /**
     * Drag and swipe callback attached to the device list's RecyclerView in initDeviceList.
     */
    public RoomSelector roomSelector;
    /**
     * Icon URL; it is set from the room's "pic" in initData or from the picker's result, and both
     * save paths refuse to run while it is empty.
     */
    public String iconUrl;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_icon) {
            // Request code 1 is matched in onActivityResult to read the chosen icon.
            Intent intent = new Intent(this, RoomIconActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.tv_delete_devices) {
            // The delete button is only visible in edit mode (see initView); deleteRoom runs only
            // when the right-hand dialog button is pressed.
            DialogHelper.getInstance().showConfirmDialog(this, getString(R.string.del_room_tips), getString(R.string.setting_sign_out_cancel),
                    getString(R.string.setting_sign_out_sure), false, (DialogHelper.DialogResult result) -> onDeleteDialogClick(result));
        }
    }

    /**
     * 初始化设备列表
     */
    public final void initDeviceList() {
        refreshList = viewFinder.getView(R.id.recycle_view);
        refreshList.setISFirstDeal(false);
        refreshList.isCustomData(true);
        roomSelector = new RoomSelector();
        // Attaching the helper makes the list's items respond to the touch gestures defined by
        // roomSelector.
        new ItemTouchHelper(roomSelector).attachToRecyclerView(refreshList.getRecyclerView());

        pageRequest = new PickerConfig();
        pageRequest.setSubtitle(ApiClient2.getInstance().editRoomDevicesUrl);
        // When adding there is no room yet, so an empty id is sent; when editing, an id of 5
        // becomes "5".
        pageRequest.setExtras(ApiClient2.getInstance().getRoomDeviceParams(groupData == null ? "" : String.valueOf(groupData.get("group_id"))));
        pageRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_SCENE_DATA);
        pageRequest.setOptions("data");
        pageRequest.setText("RoomManagerActivity");
        pageRequest.setChecked(true);
        // Right text starts as "page"; onDevicesLoaded replaces data only when it reads "1", so
        // while it holds "page" each batch is appended.
        pageRequest.setRightText("page");

        roomAdapter = new RoomEditAdapter(this);

        pageRequest.setRequestListener((ApiResponse response) -> loadDevices(response));
        showLoading();
        // Uses the overload without a layout manager, unlike the grid used by the room screen.
        refreshList.loadData(pageRequest, roomAdapter);
    }

    private void loadDevices(ApiResponse apiResponse) {
        // Hidden before the status check so it clears on success and on failure alike.
        dismissLoading();
        ApiClient2.getInstance().handleResponse(apiResponse,
                (ResultStatus rs) -> onDevicesLoaded(apiResponse, rs));
    }

    private void onDevicesLoaded(ApiResponse apiResponse, ResultStatus rs) {
        if (rs == ResultStatus.SUCCESS) {
            List<Map<String, Object>> devices = MapUtils.getMapList(apiResponse.getResultMap(), "data");
            if (groupData == null) { // 添加房间，设备都不选中。
                for (Map<String, Object> item : devices) {
                    item.put("is_selected", false);
                }
            } else {
                for (Map<String, Object> item : devices) {
                    // Both group ids are unboxed as ints, so each must be a non-null Integer. For
                    // example, room 5 with a device in group 5 gives true, and a device in group 7
                    // gives false.
                    boolean selected = ((int) groupData.get("group_id") == (int) item.get("group_id"));
                    item.put("is_selected", selected);
                }
            }
            // Same replace-or-append choice as the room screen: a non-empty batch replaces the
            // list only when the right text reads "1".
            if ("1".equals(pageRequest.getRightText()) && !devices.isEmpty()) {
                roomAdapter.setData(devices);
            } else {
                roomAdapter.addData(devices);
            }
        } else {
            showToast(rs.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_edit;
    }

    @Override
    public void initData() {

        // 编辑房间
        if (groupData != null) {
            viewFinder.<EntryView>getView(R.id.ev_room_name).setEditText((String) groupData.get("group_name"));
            // Replaces the "0" count set in initView with the room's "group_device_cnt".
            viewFinder.setText(R.id.tv_sel_device, getString(R.string.selected_num_device, String.valueOf(groupData.get("group_device_cnt"))));
            if (!TextUtils.isEmpty((String) groupData.get("pic"))) {
                // Keeping the existing picture as iconUrl lets an edit be saved without choosing a
                // new icon.
                iconUrl = (String) groupData.get("pic");
                ImageLoader.loadWithDefault((ImageView) viewFinder.getView(R.id.iv_icon_image), iconUrl);
            }
        }
        // Runs after the fields above; initDeviceList treats a null groupData as add mode.
        initDeviceList();
    }

    @Override
    public void initView() {
        // A missing extra defaults to 0, which is add mode.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        groupData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The right-hand text acts as the save button (handled as RIGHT_TEXT), and the title
        // depends on the mode.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(actionType == 0 ? R.string.add_room : R.string.edit_room));
        navBar.setOnNavBarClick((CommonNavBar.NavAction action) -> onNavBarClick(action));

        viewFinder.setOnClickListener(R.id.rl_icon, this);
        viewFinder.setText(R.id.tv_sel_device, getString(R.string.selected_num_device, "0"));
        // Deleting only makes sense for an existing room, so the button is hidden in add mode.
        viewFinder.setVisible(R.id.tv_delete_devices, actionType != 0);
        viewFinder.setOnClickListener(R.id.tv_delete_devices, this);
        ((EntryView) viewFinder.getView(R.id.ev_room_name)).setInputLength(8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves the current icon unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Only a result that carries data replaces iconUrl and reloads the preview.
                if (null != data) {
                    iconUrl = data.getStringExtra("icon_url");
                    ImageLoader.loadWithDefault((ImageView) viewFinder.getView(R.id.iv_icon_image), iconUrl);
                }
                break;
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        switch (action) {
            case LEFT_FIRST:
                // Going back also reports RESULT_OK, so the caller receives OK whether or not
                // anything was saved.
                setResult(RESULT_OK);
                finish();
                break;
            case RIGHT_TEXT:
                // Add mode creates the room first and gets its id in onAddRoomResult; edit mode
                // submits straight away with the existing id, which needs groupData to be
                // non-null.
                if (actionType == 0) {
                    saveRoom();
                } else {
                    submitRoom(String.valueOf(groupData.get("group_id")));
                }
                break;
        }
    }

    private void onDeleteDialogClick(DialogHelper.DialogResult result) {
        switch (result) {
            case RIGHT:
                deleteRoom();
                break;
        }
    }

    public final void saveRoom() {
        String roomName = viewFinder.<EntryView>getView(R.id.ev_room_name).getEditText();
        // Checked here so that no room is created without a name or an icon; submitRoom repeats
        // both checks.
        if (TextUtils.isEmpty(roomName)) {
            showToast(getString(R.string.input_room_name_tips));
            return;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            showToast(getString(R.string.sel_room_icon_tips));
            return;
        }
        // No spinner is shown for the create call; submitRoom shows one once the new id is known.
        ApiClient2.getInstance().addRoom("RoomManagerActivity", roomName, iconUrl, (ApiResponse response) -> requestAddRoom(response));
    }

    private void requestAddRoom(ApiResponse apiResponse) {
        ApiClient2.getInstance().handleResponse(apiResponse,
                (ResultStatus rs) -> onAddRoomResult(apiResponse, rs));
    }

    private void onAddRoomResult(ApiResponse apiResponse, ResultStatus rs) {
        switch (rs) {
            case SUCCESS:
                // The id of the new room is read from "id" and used to attach the selected devices
                // through the same edit call used for existing rooms.
                String groupId = MapUtils.getString(apiResponse.getResultMap(), "id");
                submitRoom(groupId);
                break;
            // Only SUCCESS and FAIL have a case here; any other status does nothing.
            case FAIL:
                ToastUtils.show(rs.getMessage());
                break;
        }
    }

    public final void deleteRoom() {
        showLoading();
        // The spinner shown here is dismissed in requestDeleteRoom.
        ApiClient2.getInstance().deleteRoom("RoomManagerActivity", String.valueOf(groupData.get("group_id")), (ApiResponse response) -> requestDeleteRoom(response));
    }

    private void requestDeleteRoom(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response,
                (ResultStatus rs) -> onDeleteRoomResult(rs));
    }

    private void onDeleteRoomResult(ResultStatus rs) {
        if (rs == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Failures are only logged, so the screen stays open and no message is shown.
            Logger.log(rs.getMessage());
        }
    }

    public final void submitRoom(String groupId) {
        String roomName = viewFinder.<EntryView>getView(R.id.ev_room_name).getEditText();
        if (TextUtils.isEmpty(roomName)) {
            showToast(getString(R.string.add_group_name));
            return;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            showToast(getString(R.string.sel_room_icon_tips));
            return;
        }
        // del_arr gets unselected devices that are currently in this room, and addArr gets every
        // selected device, including ones already in the room. For room "5": a device in group 5
        // left unselected is deleted, a selected device is added, and an unselected device in
        // group 7 is in neither list.
        List<String> del_arr = new ArrayList<>();
        List<String> addArr = new ArrayList<>();
        List<Map<String, Object>> deviceList = roomAdapter.getData();
        // With no loaded devices both lists stay empty, and the call still saves the name and
        // icon.
        if (deviceList != null && !deviceList.isEmpty()) {
            for (Map<String, Object> item : deviceList) {
                // The boolean cast needs "is_selected" on each item; onDevicesLoaded sets it for
                // every item it receives.
                if (!(boolean) item.get("is_selected")) {
                    // Compared as text, so a numeric group id of 5 matches the groupId "5".
                    if (groupId.equals(String.valueOf(item.get("group_id")))) {
                        del_arr.add((String) item.get("device_id"));
                    }
                }
            }

            for (Map<String, Object> item : deviceList) {
                if ((boolean) item.get("is_selected")) {
                    addArr.add((String) item.get("device_id"));
                }
            }
        }
        // Dismissed in requestEditRoom when the response arrives.
        showLoading();
        ApiClient2.getInstance().editRoom("RoomManagerActivity", groupId, roomName, iconUrl, addArr, del_arr, (ApiResponse response) -> requestEditRoom(response));
    }

    private void requestEditRoom(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response,
                (ResultStatus rs) -> onEditRoomResult(rs));
    }

    private void onEditRoomResult(ResultStatus rs) {
        // Both add and edit end here; success returns OK to the caller, and failure is only
        // logged.
        if (rs == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.log(rs.getMessage());
        }
    }
}
