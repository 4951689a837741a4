/*
 * Shows the settings for one device passed in the launching intent, choosing which rows are
 * visible and clickable from its device type and child type, then loading its push, share-count
 * and room values from the server. Row clicks open other screens, and onActivityResult folds their
 * returned name, permission flag or room id back into the shared device and usePermission fields.
 * onBackPressed hands the edited device and flag back to the caller with RESULT_OK. The push row
 * writes its new state to the server, and the switch is only set after a successful reply.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;

/**
 * 设备设置页面
 */
public class DeviceSettingsActivity extends BaseActivity {

    public CommonNavBar navBar;//标题栏
    /**
     * Device being edited: read from the intent in initView, changed in place by results from
     * child screens, and returned in onBackPressed.
     */
    public DeviceBean device;
    /**
     * Defaults to true when the intent has no USE_PERMISSION_INDEX extra, and is replaced by the
     * value UsePermissionActivity returns.
     */
    public boolean usePermission;
    /**
     * Request codes matched in onActivityResult; requestFamilyList is passed when
     * FamilyListActivity is started.
     */
    public final int requestCameraInfo = 1;//设备信息
    public final int requestUsePermission = 2;//使用权限
    public final int requestFamilyList = 3;//成员列表
    public final int requestSelectRoom = 4;//选择房间

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public void initData() {
        loadSettings();
    }

    @Override
    public void initView() {

        // initData's loadSettings reads device, so it must be assigned here first, and the next
        // line dereferences it, so the intent must carry intent_bean.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        usePermission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        // Registers the child type when there is one, otherwise the device's own type, with the
        // shared bind checker.
        DeviceBindChecker.getInstance().setDeviceInfo(device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType());
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        navBar.setOnNavBarClick(this::onNavBarClick);//返回键

        viewFinder.setClickListener(R.id.camera_settings_info_lay, this);//设备信息
        viewFinder.setClickListener(R.id.device_rooms, this);

        viewFinder.setClickListener(R.id.device_status_sync, this);
        // A gateway without a child type hides the push, scene-switch, timing and offline-help
        // rows; a device that is neither this nor a gateway child gets none of the changes below.
        if (DeviceModel.isGateway(device.getDeviceType()) && device.getChildDeviceType() == null) {
            //网关
            viewFinder.setVisible(R.id.camera_open_setting_lay, false);//消息推送
            viewFinder.setVisible(R.id.ev_keystroke_setting, false);//情景开关
            viewFinder.setVisible(R.id.et_timing, false);//定时
            viewFinder.setVisible(R.id.et_offline_help, false);//离线帮助
        } else if (DeviceModel.isGatewayCildDevice(device.getChildDeviceType())) {
            //子设备
            if (DeviceModel.isDoorCurtainSeries(device.getChildDeviceType())) {
                //窗帘
                viewFinder.setVisible(R.id.device_status_sync, true);//开关同步
                // The direction row's click opens UsePermissionActivity with function index 3, and
                // its result comes back as requestUsePermission.
                viewFinder.setVisible(R.id.et_door_curtain_dir, true);//窗帘方向
                viewFinder.setClickListener(R.id.et_door_curtain_dir, this);
            } else if (DeviceModel.isGatewaySensor(device.getChildDeviceType()) && DeviceModel.GTE != device.getChildDeviceType()) {
                //传感器
                viewFinder.setVisible(R.id.camera_open_setting_lay, true);//消息推送
            } else if (DeviceModel.isSceneSwitch(device.getChildDeviceType())) {
                //情景开关
                viewFinder.setClickListener(R.id.ev_keystroke_setting, this);
            } else if (DeviceModel.isLight(device.getChildDeviceType())) {
                //灯光
                viewFinder.setVisible(R.id.camera_settings_family_lay, true);//家庭成员
                viewFinder.setClickListener(R.id.camera_settings_family_lay, this);
            } else if (DeviceModel.isSwitchDevice(device.getChildDeviceType()) || DeviceModel.GC1 == device.getChildDeviceType()) {
                viewFinder.setVisible(R.id.device_status_sync, true);//开关同步
            }
            // Each gateway child gets the offline-help click, whichever type branch above matched.
            viewFinder.setClickListener(R.id.et_offline_help, this);
            // The timing row is shown and clickable only for GC1 or socket-switch children.
            if (DeviceModel.GC1 == device.getChildDeviceType() || DeviceModel.isSocketSwitch(device.getChildDeviceType())) {
                viewFinder.setVisible(R.id.et_timing, true);//定时
                viewFinder.setClickListener(R.id.et_timing, this);
            }
            if (DeviceModel.isSceneSwitch(device.getChildDeviceType())) {
                //情景开关
                viewFinder.setVisible(R.id.ev_keystroke_setting, true);
            }
            ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setListener(this::onPushSwitchChanged);
        }
    }

    //远程获取设备具体信息并显示
    public final void loadSettings() {
        // Queries by child device id when one is set, otherwise by camera id; onSettingsLoaded
        // dismisses the loading indicator on both success and failure.
        showLoading();
        ApiClient2.getInstance().queryDeviceSettings("DeviceSettingsActivity", TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), this::requestSettings);
    }

    private void requestSettings(ApiResponse response) {
        // dispatchResult turns the raw response into a status before onSettingsLoaded reads both.
        ApiClient2.getInstance().dispatchResult(response, resultStatus -> onSettingsLoaded(response, resultStatus));
    }

    private void onSettingsLoaded(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // state_push is parsed with Integer.valueOf, so it must be numeric: "1" turns the
            // switch on and any other number turns it off.
            String push = MapUtils.getString(response.getResultMap(), "state_push");
            if (!StringUtils.isEmpty(push)) {
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(push));
            }
            // 获取分享数量
            String share = MapUtils.getString(response.getResultMap(), "share_cnt");
            // share_cnt is passed unchanged as the format argument of share_human and shown on the
            // family row.
            if (!StringUtils.isEmpty(share)) {
                ((EntryView) viewFinder.getView(R.id.camera_settings_family_lay)).setRightText(getString(R.string.share_human, share));
            }
            // Unlike the two values above, group_id is stored without an empty check.
            String groupId = MapUtils.getString(response.getResultMap(), "group_id");
            device.setGroupId(groupId);
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    //返回键监听
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            onBackPressed();
        }
    }

    // 其他页面返回信息
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so a cancelled child screen leaves device and
        // usePermission unchanged; the branches below then read extras from data.
        if (resultCode != RESULT_OK) return;
        if (requestCode == requestCameraInfo) {//设备信息
            if (device != null) {
                // The new name goes on the device itself when it has no child type, otherwise on
                // the child type object.
                if (device.getChildDeviceType() == null) {
                    device.setCameraName(data.getStringExtra("intent_string"));
                } else {
                    device.getChildDeviceType().setCameraName(data.getStringExtra("intent_string"));
                    device.setChildDeviceType(device.getChildDeviceType());
                }
            }
        } else if (requestCode == requestUsePermission) {//使用权限
            // Falls back to true if UsePermissionActivity omits the extra.
            usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
        } else if (requestCode == requestSelectRoom) {
            // 修改房间号
            device.setGroupId(data.getStringExtra("selected_room_id"));;
        }
    }

    @Override
    public void onBackPressed() {
        // Results go back under the same extra keys initView read, so the caller can read them the
        // same way.
        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        intent.putExtra("USE_PERMISSION_INDEX", usePermission);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Returns before any screen is started when ClickGuard reports a fast repeat click.
        if (ClickGuard.isFastClick()) {
            return;
        }

        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.camera_settings_info_lay) {//设备信息
            intent.setClass(this, CameraInfoActivity.class);
            // This row passes the device under intent_string, not intent_bean as most other rows
            // do.
            intent.putExtra("intent_string", device);
            startActivityForResult(intent, requestCameraInfo);
        } else if (id == R.id.ev_keystroke_setting) {
            //情景开关
            intent.setClass(this, SceneSwitchEditActivity.class);
            intent.putExtra("intent_bean", device);
            // Request code 100 matches no branch in onActivityResult, so this screen's result is
            // not read.
            startActivityForResult(intent, 100);
        } else if (id == R.id.et_timing) {
            //定时
            intent.setClass(this, TimingActivity.class);
            intent.putExtra("intent_bean", device);
            // Started without a result, so nothing from the timing screen flows back here.
            startActivity(intent);
        }  else if (id == R.id.camera_settings_wifi_lay) {//重新设置wifi网络
            // Does nothing when the device has no camera id.
            if (TextUtils.isEmpty(device.getCameraId())) return;
            // 网关跳重置, 否则打开教程
            if (DeviceModel.isGateway(device.getDeviceType()) && device.getChildDeviceType() == null) {
                intent = new Intent(this, DeviceWifiSetActivity.class);//跳转到手机配网页面
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", device.getCameraId());
                DeviceModel deviceType = device.getDeviceType();
                // Marks the type as a Wi-Fi reset before registering it, so connect screens that
                // read the bind checker, such as DeviceSmartConnectActivity, take the reset title
                // and success path.
                deviceType.setResultWifi(true);
                DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
                startActivity(intent);
            } else {
                openHelpPage();
            }
        } else if (id == R.id.et_offline_help) {
            //离线帮助
            if (device.getLevel() == 1) { // 一级设备
                // Level-1 devices use helpUrlPrefix and others helpUrlPrefixChild; both append the
                // tag of the child type when set, else of the device type.
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", ApiClient2.getInstance().helpUrlPrefix + (device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType()).getDeviceTAG());

                startActivity(intent);
            } else {

                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", ApiClient2.getInstance().helpUrlPrefixChild + (device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType()).getDeviceTAG());

                startActivity(intent);
            }
        } else if (id == R.id.device_child_admin) {
            intent.setClass(this, ChildDeviceSettingActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (id == R.id.et_door_curtain_dir) {
            //窗帘设置
            intent.setClass(this, UsePermissionActivity.class);
            intent.putExtra("intent_string", device);
            // The current usePermission flag is sent along, and the edited flag returns through
            // requestUsePermission.
            intent.putExtra("USE_FUNCTION_INDEX", 3); //窗帘方向
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, requestUsePermission);


        } else if (id == R.id.camera_settings_family_lay) {
            //开关开关绑定列表
            intent.setClass(this, FamilyListActivity.class);
            intent.putExtra("intent_string", device);
            // requestFamilyList has no branch in onActivityResult, so nothing is read back.
            startActivityForResult(intent, requestFamilyList);
        } else if (id == R.id.device_rooms) {
            intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, requestSelectRoom);
        } else if (id == R.id.device_status_sync) {
            // Switch children other than GK1 open the per-button selector with the child id; all
            // other devices, GK1 included, open the status list. Both use request code 3, equal to
            // requestFamilyList, and neither result is read back.
            if (DeviceModel.isSwitchDevice(device.getChildDeviceType()) && DeviceModel.GK1 != device.getChildDeviceType()) {
                //多联开关同步列表
                intent = new Intent(this, SelectorBottonActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("intent_string", device.getChildDeviceId());
                startActivityForResult(intent, 3);
            } else {
                //开关同步列表
                intent = new Intent(this, DeviceStatusActivity.class);
                intent.putExtra("intent_bean", device);
                startActivityForResult(intent, 3);
            }

        }
    }

    private void onPushSwitchChanged(View entryView, boolean isOpen) {
        // The passed view is replaced by a fresh lookup of the push row, so the switch updated
        // after the reply is always that row.
        entryView = viewFinder.getView(R.id.camera_open_setting_lay);
        // true is sent as 1 and false as 0, written as the string value of state_push.
        pushSetting(entryView, "state_push", isOpen ? 1 : 0);
    }

    public void openHelpPage(){
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", device.getCameraId());
        intent.putExtra("reset_wifi", true);
        String urlPrefix = ApiClient2.getInstance().urlPrefix + device.getDeviceType().getDeviceTAG();
        // C1 devices use urlPrefixGateway plus the tag, and all other types use urlPrefix plus the
        // tag; only the device's own type is used, never the child type.
        intent.putExtra("intent_string", DeviceModel.C1 == device.getDeviceType() ? ApiClient2.getInstance().urlPrefixGateway + device.getDeviceType().getDeviceTAG() : urlPrefix);
        startActivity(intent);
    }

    //远程更新是否推送消息到手机
    public final void pushSetting(View entryView, String key, int onOff) {
        // Always writes under the child device id, unlike loadSettings, which falls back to the
        // camera id when there is none.
        ApiClient2.getInstance().updateDeviceSetting("DeviceSettingsActivity", device.getChildDeviceId(), key, String.valueOf(onOff), response -> updateSwitch(entryView, onOff, response));
    }

    private void updateSwitch(View entryView, int onOff, ApiResponse response) {
        ApiClient2.getInstance().dispatchResult(response, resultStatus -> onSwitchUpdated(entryView, onOff, resultStatus));
    }

    private void onSwitchUpdated(View entryView, int onOff, ResultCodes.ResultStatus resultStatus) {
        DialogHelper.getInstance().dismiss();
        // Only a successful reply sets the switch to the requested state; a failure shows the
        // status message instead.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) entryView).setSwitchIsOpen(1 == onOff);
        } else {
            showToast(resultStatus.getMessage());
        }
    }


}
