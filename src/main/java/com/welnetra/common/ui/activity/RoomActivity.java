/*
 * Shows the devices of one room in a two-column grid and opens a detail screen for whichever
 * device is tapped. The room arrives as a map in the "ITEM" extra, and initView reads it before
 * initData uses its id, background and name, so that order is required. A PickerConfig page
 * request is handed to a pull-to-refresh list, and each response flows through loadRooms and
 * onRoomsLoaded into the adapter. onResume triggers a refresh every time the screen returns.
 * Scroll-state changes from the layout swap a status icon.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.ScrollLinearLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.RoomDeviceAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the adapter's item listener in initRoomList and as the scroll layout's listener in
 * initView.
 */
public class RoomActivity extends BaseActivity implements RoomDeviceAdapter.RoomItemClickListener, ScrollLinearLayout.ScrollListener {

    /**
     * Built in initRoomList; its right text is read back in onRoomsLoaded to choose between
     * replacing and appending results.
     */
    public PickerConfig pageRequest;
    public UniversalRVWithPullToRefresh refreshList;
    public RoomDeviceAdapter roomAdapter;
    public CommonNavBar navBar;
    public ScrollLinearLayout scrollLayout;
    /**
     * Room map from the "ITEM" extra; getSerializableExtra returns null when the extra is absent,
     * and initView dereferences it at once, so callers must always supply it.
     */
    public Map<String, Object> groupData;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Runs after the base setup so the transparent colour replaces whatever colour the base
        // applied.
        setStatusBarColor(R.color.transparent);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        // State 0 shows the down icon and any other state shows the normal icon.
        if (scrollState == 0)
            viewFinder.setImageResource(R.id.iv_status, R.drawable.pop_icon_down);
        else
            viewFinder.setImageResource(R.id.iv_status, R.drawable.pop_icon_normal);
    }

    public final void initRoomList() {
        refreshList = viewFinder.getView(R.id.recycle_view);
        // These flags go on the list before loadData, which is the first call that uses them.
        refreshList.setISFirstDeal(false);
        refreshList.isCustomData(true);
        refreshList.setDelScroll(false);

        pageRequest = new PickerConfig();
        pageRequest.setSubtitle(ApiClient2.getInstance().roomDevicesUrl);
        // String.valueOf turns the id into text, e.g. 12 becomes "12", and a missing id becomes
        // the text "null".
        pageRequest.setExtras(ApiClient2.getInstance().getRoomDeviceParams(String.valueOf(groupData.get("group_id"))));
        pageRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        // "data" is also the key onRoomsLoaded reads the device list from.
        pageRequest.setOptions("data");
        pageRequest.setText("RoomActivity");
        pageRequest.setChecked(false);

        roomAdapter = new RoomDeviceAdapter(this);
        roomAdapter.setListener(this);
        // Every page response, first load or refresh, goes to loadRooms.
        pageRequest.setRequestListener((ApiResponse response) -> loadRooms(response));

        // The spinner shown here is dismissed in loadRooms when the response arrives.
        showLoading();
        refreshList.loadData(pageRequest, roomAdapter, new GridLayoutManager(this, 2), false);
    }

    private void loadRooms(ApiResponse apiResponse) {
        // Dismissed before the status check so the spinner goes away on both success and failure.
        dismissLoading();
        // handleResponse turns the raw response into a ResultStatus and passes it to onRoomsLoaded
        // together with the response.
        ApiClient2.getInstance().handleResponse(apiResponse,
                (ResultStatus rs) -> onRoomsLoaded(apiResponse, rs));
    }

    private void onRoomsLoaded(ApiResponse apiResponse,ResultStatus rs ){
        if (rs == ResultStatus.SUCCESS) {
            ArrayList<DeviceBean> devices = MapUtils.getBeanList(apiResponse.getResultMap(), "data", DeviceBean.class);
            // A non-empty batch replaces the list when the right text reads "1"; otherwise the
            // batch is appended, so an empty result leaves any existing items in place.
            if ("1".equals(pageRequest.getRightText()) && !devices.isEmpty()) {
                roomAdapter.setData(devices);
            } else {
                roomAdapter.addData(devices);
            }
        } else {
            // On failure the list is left unchanged and only the status message is shown.
            showToast(rs.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room;
    }

    @Override
    public void onItemClick(View view, DeviceBean entity, int position) {
        // Taps that arrive too soon after the previous one are dropped, so one screen is not
        // opened twice.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // For these devices the screen needs the gateway as the main device, so a new bean is
        // built with the gateway id as its camera id and GW5's tag as its type.
        if (DeviceModel.isGatewayCildDevice(entity.getDeviceType())||DeviceModel.LOCK == entity.getDeviceType()) {
            DeviceBean newDevice = new DeviceBean();
            DeviceModel deviceType = entity.getDeviceType();
            // The device name is copied onto the type object itself, which then travels with the
            // bean as the child device type.
            deviceType.setCameraName(entity.getCameraName());
            newDevice.setCameraId(entity.getGatewayId());
            newDevice.setTypeId(DeviceModel.GW5.getDeviceTAG());
            // The tapped device's own id and type become the child fields, while group and level
            // are copied across unchanged.
            newDevice.setChildDeviceId(entity.getCameraId());
            newDevice.setChildDeviceType(deviceType);
            newDevice.setGroupId(entity.getGroupId());
            newDevice.setLevel(entity.getLevel());
            // Name and online status are sent to most of the screens below under "DEVICE_ITEM";
            // the browser branch does not send them.
            HashMap<String, Object> map = new HashMap<>();
            map.put("device_name", entity.getCameraName());
            map.put("device_status", entity.getOnline());
            Intent intent = new Intent();

            // The branches are tested in order and the first match wins; a template only decides
            // when no type above matches, and SensorActivity takes whatever is left.
            if(DeviceModel.GC1.getDeviceTAG().equals(deviceType.getDeviceTAG())){
                intent.setClass(this, SmartSocketActivity.class);
                intent.putExtra("intent_bean", newDevice);
                intent.putExtra("DEVICE_ITEM", map);
                startActivity(intent);
            }else if(DeviceModel.isSwitchDevice(deviceType)){
                intent.setClass(this, SmartSwitchActivity.class);
                intent.putExtra("intent_bean", newDevice);
                intent.putExtra("DEVICE_ITEM", map);
                startActivity(intent);
            }else if(DeviceModel.GC1.getDeviceTAG().equals(deviceType.getDeviceTAG())){
                intent.setClass(this, SmartSocketActivity.class);
                intent.putExtra("intent_bean", newDevice);
                intent.putExtra("DEVICE_ITEM", map);
                startActivity(intent);
            }else if (DeviceModel.isI9PSeries(deviceType)) {
                Intent targetIntent = new Intent(this, LockDetailActivity.class);
                targetIntent.putExtra("intent_bean", newDevice);
                targetIntent.putExtra("DEVICE_ITEM", map);
                startActivity(targetIntent);
            } else if (DeviceModel.GCM.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent targetIntent = new Intent(this, DoorCurtainActivity.class);
                targetIntent.putExtra("intent_bean", newDevice);
                targetIntent.putExtra("DEVICE_ITEM", map);
                startActivity(targetIntent);
            } else if (DeviceModel.GRM.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent targetIntent = new Intent(this, RollerShutterActivity.class);
                targetIntent.putExtra("intent_bean", newDevice);
                targetIntent.putExtra("DEVICE_ITEM", map);
                startActivity(targetIntent);
            } else if (DeviceModel.GSK6.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent targetIntent = new Intent(this, SmartMultiSwitchActivity.class);
                targetIntent.putExtra("intent_bean", newDevice);
                targetIntent.putExtra("DEVICE_ITEM", map);
                startActivity(targetIntent);
            }else if (!StringUtils.isEmpty(entity.getTemplate())) {
                Intent targetIntent = new Intent(this, BrowserActivity.class);
                targetIntent.putExtra("intent_string", entity.getTemplate());
                targetIntent.putExtra("intent_bean", newDevice);
                targetIntent.putExtra("intent_device_Id", entity.getCameraId());
                // Unlike the other child-device screens, the browser is started for a result with
                // request code 1.
                startActivityForResult(targetIntent, 1);
            } else {
                intent.setClass(this, SensorActivity.class);
                intent.putExtra("intent_bean", newDevice);
                intent.putExtra("DEVICE_ITEM", map);
                startActivity(intent);
            }
        } else {
            // For non-child devices the template is checked before the type, so any device with a
            // template opens the browser whatever its type.
            if (!StringUtils.isEmpty(entity.getTemplate())) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", entity.getTemplate());
                intent.putExtra("intent_bean", entity);
                intent.putExtra("intent_device_Id", entity.getCameraId());
                startActivityForResult(intent, 1);
            } else if (DeviceModel.S1.equals(entity.getDeviceType())) {
                Intent intent = new Intent(this, StationCameraListActivity.class);
                // The "intent_string" key carries the whole DeviceBean here, not a string.
                intent.putExtra("intent_string", entity);
                startActivity(intent);
            } else if (DeviceModel.isI9Series(entity.getDeviceType())) {
                Intent intent = new Intent(this, IntelligentDoorLockDetailsActivity.class);
                intent.putExtra("intent_string", entity);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isCHSeries(entity.getDeviceType())) {
                Intent intent = new Intent(this, ClothesHangerActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isI9PSeries(entity.getDeviceType())) {
                Intent intent = new Intent(this, LockDetailActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isCH1MPSeries(entity.getDeviceType())) {
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isGateway(entity.getDeviceType())) {
                Intent intent = new Intent(this, SmartGatewayActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            }else if(DeviceModel.HUA6==entity.getDeviceType()){
                Intent intent = new Intent(this, AirDetectionActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            }
            else {
                // Any type not matched above opens the general device info screen.
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("intent_bean", entity);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including each return from a detail screen started
        // in onItemClick; refreshList must already have been set by initRoomList.
        refreshList.setRefresh();
    }

    @Override
    public void initData() {
        // Sets the room background from "group_bg_pic" and then builds and loads the device list.
        ImageLoader.loadWithDefault(viewFinder.getView(R.id.iv_room_bg), (String) groupData.get("group_bg_pic"));
        initRoomList();
    }

    @Override
    public void initView() {
        // Unchecked cast of the serialized extra; the keys read later are group_id, group_bg_pic
        // and group_name.
        groupData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The room name becomes the title and no right-hand text is shown.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white, "", (String) groupData.get("group_name"));
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick((CommonNavBar.NavAction action) -> onNavBarClick(action));

        scrollLayout = viewFinder.getView(R.id.scroll_lay);
        scrollLayout.setListener(this);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        // Only the left button is handled, and it closes the screen; any other action is ignored.
        switch (action){
            case LEFT_FIRST:
                finish();
                break;
        }
    }
}
