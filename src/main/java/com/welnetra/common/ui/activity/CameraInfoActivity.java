/*
 * Shows the details of one device passed in the launch intent and lets the user rename it, check
 * its firmware or remove it. initData reads the DeviceBean and an optional sensor id, hides rows
 * by model and requests the firmware version. For most models onResume requests device parameters,
 * and showDeviceInfo fills the rows from the reply. A delete starts in onClick, which picks a
 * confirmation dialog by model; the confirm handlers route to a station unbind, a gateway child
 * command, a MAC-based delete or a direct delete. Each network reply passes through
 * ApiClient.handleResult to a status handler, which on success posts a "camera_del" event and
 * closes this screen. The version fields are filled by the version reply and read by
 * checkFirmwareUpdate.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.device.api.ApiClient2.ApiClient;
import app.device.api.CommandBuilder;
import app.device.api.FirmwareUpdater;
import app.device.api.LinkController;
import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * viewFinder, showLoading, dismissLoading and showToast are not declared here, so they are
 * inherited; getLayoutId, initView and initData are superclass hooks that this class overrides.
 */
public class CameraInfoActivity extends BaseActivity {
    public CommonNavBar navBar;
    /**
     * Read from the "intent_string" extra in initData. Nearly every method dereferences it without
     * a check, so it must be set before clicks, onResume or replies reach this class.
     */
    public DeviceBean device;
    /**
     * Set only by a successful rename result. When it is non-empty, the back button returns it to
     * the caller under "intent_string".
     */
    public String newName;
    /**
     * Passed to startActivityForResult for the rename screen, while onActivityResult matches the
     * literal 18, so the two must stay equal. The onActivityResult parameter of the same name
     * shadows this field.
     */
    public final int requestCode = 18;
    /**
     * Set from "latest_version" in the version reply; checkFirmwareUpdate refuses to start while
     * it is empty.
     */
    public String latestVersion;
    public String currentVersion;
    public String updateDescription;
    /**
     * Status code from the version reply. "0" or "1" shows the update dot, and "2" makes
     * checkFirmwareUpdate report that the latest version is installed. It is also set to "2" once
     * the updater reports a version.
     */
    public String updateStatus;
    /**
     * Class name, passed as the first argument of every ApiClient call here.
     */
    public static final String activityTag = CameraInfoActivity.class.getName();
    /**
     * Optional "intent_sensor_id" extra. When it is non-empty, it replaces the child device id in
     * the gateway delete command.
     */
    public String sensorId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_info;
    }

    /**
     * Builds a response that carries only a task id and no result data. Every successful delete
     * path calls it just before finish().
     */
    public void deleteCamera() {
        ApiResponse apiResponse = new ApiResponse<>();
        apiResponse.setTaskId("camera_del");
        // 发送通知通知设备列表更新删除效果
        BaseContext.instance.post(apiResponse);
    }


    /**
     * Fills the rows from the parameter reply. Only keys listed in the field string that
     * loadDeviceDetail built can have values. The type row uses the child type's tag for gateway
     * children and "device_model" otherwise. The IMEI row shows the child id, falling back to the
     * camera id.
     */
    public final void showDeviceInfo(ApiResponse result) {
        // Device Type
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceType)).setRightText(
                DeviceModel.isGatewayCildDevice(device.getChildDeviceType()) ? device.getChildDeviceType().getDeviceTAG() : MapUtils.getString(result.getResultMap(), "device_model"));
        // WIFI
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_CurrentWIFI)).setRightText(MapUtils.getString(result.getResultMap(), "wifi_name"));
        // sensor id
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceIMEI)).setRightText(
                TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId());
        // ip
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceIP)).setRightText(
                MapUtils.getString(result.getResultMap(), "ip_address"));
        // mac
        ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceMAC)).setRightText(
                MapUtils.getString(result.getResultMap(), "mac_address"));

        // The MCU row is filled only for OD, which matches initData making DeviceInfo_MCU visible
        // only for OD.
        if (DeviceModel.OD == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_MCU)).setRightText(
                    MapUtils.getString(result.getResultMap(), "mcu_version"));
        }

        String strength = MapUtils.getString(result.getResultMap(), "wifi_strength");
        // An empty strength leaves the signal row as it was.
        if (!StringUtils.isEmpty(strength)) {
            int strengthInt = Integer.valueOf(strength);
            // 数值越小信号越好
            int strengthValue;
            // The bands are inclusive at their upper bounds. For example, "10" gives trength_1,
            // "15" also gives trength_1, "30" gives trength_2 because 30 > 15 and 30 <= 45, and
            // "60" gives trength_3.
            if (15 >= strengthInt) {
                strengthValue = R.string.flow_use_trength_1;
            } else if (45 >= strengthInt) {
                strengthValue = R.string.flow_use_trength_2;
            } else {
                strengthValue = R.string.flow_use_trength_3;
            }
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_Signal)).setRightText(getString(strengthValue));
        }

        // Only for gateway children, whose field list in loadDeviceDetail asks for
        // "current_version".
        if (DeviceModel.isGateway(device.getDeviceType()) && DeviceModel.isGatewayCildDevice(device.getChildDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(MapUtils.getString(result.getResultMap(), "current_version"));
        }

        ((EntryView) viewFinder.getView(R.id.ev_cat_eye_version)).setRightText(MapUtils.getString(result.getResultMap(), "lock_version"));
    }

    /**
     * Does nothing when the device has no station id. The reply goes to requestCameraDelete and
     * then onCameraDeleteResult, which dismisses the loading shown here.
     */
    public final void unbindFromStation(final boolean isForceDelete) {
        if (TextUtils.isEmpty(device.getStationId())) {
            return;
        }
        showLoading();
        ApiClient.getInstance().deleteStationCamera(
                activityTag,
                device.getStationId(),
                device.getCameraId(),
                isForceDelete,
                this::requestCameraDelete
        );
    }

    /**
     * Deletes by MAC address without showing loading. On success it posts the event and finishes,
     * but it does not tear down the link or the stored password as the other delete results do.
     */
    public void deletePibDevice(){
        ApiClient.getInstance().deleteDeviceByMac(
                activityTag,
                device.getMac(),
                result-> ApiClient.getInstance().handleResult(result, status -> {
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        deleteCamera();
                        this.finish();
                    } else {
                        showToast(status.getMessage());
                    }
                })
        );
    }

    /**
     * For a gateway with a gateway-child type it deletes the child id, and otherwise the camera
     * id. The reply goes to requestGatewayDelete and then onGatewayDeleteResult, which also
     * dismisses the loading.
     */
    public final void deleteCameraDirect(final boolean isForceDelete) {
        showLoading();
        ApiClient.getInstance().deleteDevice(
                activityTag,
                DeviceModel.isGateway(device.getDeviceType()) && DeviceModel.isGatewayCildDevice(device.getChildDeviceType()) ? device.getChildDeviceId() : device.getCameraId(),
                isForceDelete,
                this::requestGatewayDelete
        );
    }


    /**
     * Texts depend on the model and the station. I9P series get is_delete_device, an empty first
     * line and hint_5. Others get camera_delete_text, then hint_1 without a station or hint_3 with
     * one. The second line is hint_2 only when there is no station and the model is not I9MAX, and
     * hint_4 otherwise. For example, an I9MAX with no station gets hint_1 and hint_4.
     */
    public final void showDeleteDialog() {
        String deleteHeader = "";

        if (DeviceModel.isI9PSeries(device.getDeviceType()) == true) {
            deleteHeader = getString(R.string.is_delete_device);
        }
        else {
            deleteHeader =  getString(R.string.camera_delete_text);
        }

        String content_text_1 = "";
        if (DeviceModel.isI9PSeries(device.getDeviceType()) == true) {
            content_text_1 =       "";
        }
        else {
            content_text_1 = TextUtils.isEmpty(device.getStationId()) ?
                    getString(R.string.delete_camera_hint_1) :
                    getString(R.string.delete_camera_hint_3);
        }


        String content_text_2 = "";
        if (DeviceModel.isI9PSeries(device.getDeviceType()) == true){
            content_text_2 = getString(R.string.delete_camera_hint_5);
        }
        else {
            content_text_2 = TextUtils.isEmpty(device.getStationId()) && !DeviceModel.isI9MAX(device.getDeviceType()) ?
                    getString(R.string.delete_camera_hint_2) :
                    getString(R.string.delete_camera_hint_4);
        }


        // The dialog's checkbox state arrives as chk. onDeleteConfirmed uses it either as the
        // force flag or to choose the gateway child command.
        DialogHelper.getInstance().showCheckDialog(this,
                deleteHeader,
                content_text_1,
                content_text_2,
                (res, chk) -> onDeleteConfirmed(res, chk)
        );
    }

    /**
     * This dialog has no first content line. Its checkbox chooses between the child command and a
     * direct delete in onGatewayDeleteConfirmed.
     */
    public final void showGatewayDeleteDialog() {
        DialogHelper.getInstance().showCheckDialog(this, getString(R.string.camera_delete_text),
                null, getString(R.string.delete_camera_gateway_tips),
                (res, chk) -> onGatewayDeleteConfirmed(res, chk));
    }


    /**
     * Sends SET_GATEWAY_DEVICE_DEL to the gateway addressed by the camera id, naming sensorId or
     * else the child id. The reply goes to requestUnbind and then onUnbindResult, so the
     * server-side delete runs only after the command succeeds.
     */
    public void deleteGatewayChild(final boolean isForceDelete) {
        ApiClient.getInstance().sendDeviceCommand(
                activityTag,
                device.getCameraId(),
                CommandBuilder.buildCommand("SET_GATEWAY_DEVICE_DEL",
                        "device_id", TextUtils.isEmpty(sensorId) ? device.getChildDeviceId() : sensorId
                ),
                result -> requestUnbind(isForceDelete, result)
        );
    }


    /**
     * Used for PIB and the sub-device families in onClick; confirming goes to
     * onSubDeviceDeleteConfirmed.
     */
    public void showSignOutDialog() {

        DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.camera_delete_text),
                getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure)
                , Boolean.FALSE, result -> onSubDeviceDeleteConfirmed(result));

    }

    /**
     * Same texts as showSignOutDialog, but confirming goes to onSignOutConfirmed. onClick uses it
     * only for S1.
     */
    public final void showSignOutConfirmDialog() {
        DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.camera_delete_text),
                getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure)
                , Boolean.FALSE, result -> onSignOutConfirmed(result));
    }

    /**
     * The local sensorId shadows the field. It queries by child id, falling back to the camera id,
     * and the reply goes to loadVersionInfo and then onVersionInfoLoaded.
     */
    public final void loadDeviceState() {
        String sensorId = TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId();
        ApiClient.getInstance().getFirmwareVersion(
                activityTag,
                sensorId,
                this::loadVersionInfo
        );
    }

    /**
     * The field list depends on the model. I9MAX and I10M ask for model, strength, lock version
     * and MCU version. Gateway children and LOCK children ask for strength, model and current
     * version, built with the child id. All others ask for network fields, model and MCU version.
     */
    public final void loadDeviceDetail() {
        String fields;
        if (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isI10MSeries(device.getDeviceType())) {
            fields = CommandBuilder.buildParams("device_model, wifi_strength, lock_version", "mcu_version");
        } else {
            if (DeviceModel.isGateway(device.getDeviceType()) && DeviceModel.isGatewayCildDevice(device.getChildDeviceType())) {
                List<String> keys = Arrays.asList("wifi_strength", "device_model", "current_version");
                fields = CommandBuilder.buildChildParams(device.getChildDeviceId(), keys);
            } else {
                // Reached only when the device is not a gateway with a gateway-child type. A LOCK
                // child under any other parent still gets the child-scoped list.
                if (device.getChildDeviceType() != null && DeviceModel.LOCK == device.getChildDeviceType()) {
                    List<String> keys = Arrays.asList("wifi_strength", "device_model", "current_version");
                    fields = CommandBuilder.buildChildParams(device.getChildDeviceId(), keys);
                } else {
                    fields = CommandBuilder.buildParams("ip_address", "mac_address", "wifi_name", "device_model", "mcu_version");
                }
            }
        }
        // The request always goes to the camera id; a child device is singled out only inside the
        // field string.
        ApiClient.getInstance().getDeviceParams(
                activityTag,
                device.getCameraId(),
                fields,
                this::loadDeviceInfo
        );
    }

    /**
     * Passes the raw response along with the status, because the success handler reads its result
     * map.
     */
    private void loadDeviceInfo(ApiResponse response) {
        ApiClient.getInstance().handleResult(
                response,
                status -> onDeviceInfoLoaded(response, status)
        );
    }

    private void loadVersionInfo(ApiResponse response) {
        ApiClient.getInstance().handleResult(
                response,
                status -> onVersionInfoLoaded(response, status)
        );
    }

    /**
     * Requires a loaded version, and an empty latestVersion ends in the version-unavailable toast.
     * A status of "2" stops with the already-latest toast. For I9MAX, a stored "electricity_value"
     * of 25 or less blocks the update, while 26 proceeds.
     */
    public final void checkFirmwareUpdate() {
        if (!TextUtils.isEmpty(latestVersion)) {
            if ("2".equals(updateStatus)) {
                showToast(getString(R.string.The_latest_version_is_now_available));
                return;
            }
            if (DeviceModel.isI9MAX(device.getDeviceType())) {
                String electricit = ProjectContext.preferences.getString("electricity_value");
                if (!StringUtils.isEmpty(electricit)) {
                    int ele = Integer.valueOf(electricit);
                    if (ele <= 25) {
                        showToast(getString(R.string.device_electricity_low_tips));
                        return;
                    }
                }
            }
            FirmwareUpdater.getInstance().start(this, device.getCameraId(), device.getDeviceType(), currentVersion, latestVersion, updateDescription, updateStatus, true, new FirmwareUpdater.UpdateListener() {
                @Override
                public void onCancel() {
                }

                // Shows the reported version and sets the status to "2", so the next tap gives the
                // already-latest toast instead of starting the updater again.
                @Override
                public void onVersionFound(String version) {
                    Logger.log("CameraInfoActivity", "version: " + version);
                    ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(version);
                    CameraInfoActivity.this.latestVersion = version;
                    CameraInfoActivity.this.updateStatus = "2";
                }

                // Shows the update dot only while the device is not on the latest version.
                @Override
                public void onUpdateStatus(boolean isLatest) {
                    if (isLatest) {
                        ((EntryView) viewFinder.getView(R.id.ev_device_version)).isShowDot(false);
                    } else {
                        ((EntryView) viewFinder.getView(R.id.ev_device_version)).isShowDot(true);
                    }
                }
            });
        } else {
            showToast(getString(R.string.Version_information_is_not_available));
        }
    }


    public final void openDeviceSettings(Activity activity, DeviceBean deviceInfo) {
    }

    /**
     * Only the first left action is handled. The result is set before finish() so the caller
     * receives it, and with no rename no result is set.
     */
    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            if (!TextUtils.isEmpty(newName)) {
                Intent intent = new Intent();
                intent.putExtra("intent_string", newName);
                setResult(RESULT_OK, intent);
            }
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is read only when the rename screen
        // returned RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 18:
                // Updates the in-memory bean and the row; the new name reaches the caller only
                // later, through the back button in onNavBarClick.
                newName = data.getStringExtra("intent_string");
                device.setCameraName(newName);
                ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(newName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_camera_edit) {
            Intent intent = new Intent(this, DeviceUpdateNameActivity.class);
            // Sends the whole DeviceBean under the same "intent_string" key that the returned name
            // uses.
            intent.putExtra("intent_string", device);
            startActivityForResult(intent, requestCode);
        } else if (id == R.id.tv_delete_devices) {
            // Delete routing: S1 goes to showSignOutConfirmDialog; PIB, the CH, smart and socket
            // families, gateway children and the I9 series go to showSignOutDialog. Any other
            // gateway gets the gateway dialog, and everything else gets showDeleteDialog. The
            // gateway-child test is checked before isGateway, so a gateway child never reaches the
            // gateway dialog.
            if (DeviceModel.S1 == device.getDeviceType()) {
                showSignOutConfirmDialog();
            } else if (DeviceModel.PIB == device.getDeviceType()) {
                showSignOutDialog();
            } else {
                if (DeviceModel.isCHSeries(device.getDeviceType()) || DeviceModel.isSmart(device.getDeviceType())
                        || DeviceModel.isSocketSeries(device.getDeviceType()) || DeviceModel.isGatewayCildDevice(device.getChildDeviceType())
                        || DeviceModel.isI9Series(device.getDeviceType())) {
                    showSignOutDialog();
                } else if (DeviceModel.isGateway(device.getDeviceType())) {
                    //网关
                    showGatewayDeleteDialog();
                } else {
                    showDeleteDialog();
                }
            }
        } else if (id == R.id.ev_device_version && TextUtils.isEmpty(device.getChildDeviceId())
                && !DeviceModel.isL6PHSeries(device.getDeviceType())) {
            //固件版本，子设备和L6PH系列不检查更新
            checkFirmwareUpdate();
        }
    }

    /**
     * Sets the field on the given activity and returns the same value so a caller can use it
     * inline.
     */
    public static String setLatestVersion(CameraInfoActivity activity, String latestVersion) {
        activity.latestVersion = latestVersion;
        return latestVersion;
    }

    public static String setUpdateStatus(CameraInfoActivity activity, String updateStatus) {
        activity.updateStatus = updateStatus;
        return updateStatus;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The I9 series and PIB fill rows from the local bean and skip the network. PIB shows its
        // MAC in the IMEI row. Every other model refetches its parameters on each resume.
        if (DeviceModel.isI9Series(device.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceType)).setRightText(device.getDeviceType().getDeviceTAG());
        }else if (DeviceModel.PIB == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceType)).setRightText(device.getDeviceType().getDeviceTAG());
            ((EntryView) viewFinder.getView(R.id.DeviceInfo_DeviceIMEI)).setRightText(device.getMac());
        } else {
            loadDeviceDetail();
        }
    }

    @Override
    public void initData() {
        // The bean and the returned name share the "intent_string" key.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        boolean isStation = getIntent().getBooleanExtra("IS_STATION", false);
        // Station devices lose the type, WIFI, IMEI, IP and MAC rows before the model-specific
        // rules run.
        if (isStation) {
            viewFinder.setVisible(R.id.DeviceInfo_DeviceType, false);
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
        }

        // Only the first matching model branch applies, so the order decides which rule a device
        // that fits several tests gets. For example, B1 never reaches the gateway tests.
        if (DeviceModel.B1 == device.getDeviceType()) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, true);
            viewFinder.setVisible(R.id.ev_cat_eye_version, false);
        } else if (DeviceModel.isI9Series(device.getDeviceType())) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, false);
            viewFinder.setVisible(R.id.ev_device_version, false);
        } else if (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isI10MSeries(device.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, true);
            viewFinder.setVisible(R.id.ev_cat_eye_version, true);
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setLeftText(getString(R.string.about_lock_version));
        }else if (DeviceModel.isI9PSeries(device.getDeviceType())) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, false);
        } else if (DeviceModel.OD == device.getDeviceType()) {
            viewFinder.setVisible(R.id.DeviceInfo_MCU, true);
        } else if (DeviceModel.isGateway(device.getDeviceType()) && !DeviceModel.isGatewayCildDevice(device.getChildDeviceType())) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if (DeviceModel.isGatewayCildDevice(device.getChildDeviceType())) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, false);
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).closeRightMore();
        } else if (DeviceModel.G6.equals(device.getDeviceType()) || DeviceModel.G7.equals(device.getDeviceType())) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if(DeviceModel.PIB == device.getDeviceType()) {
            viewFinder.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewFinder.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewFinder.setVisible(R.id.DeviceInfo_Signal, false);
            viewFinder.setVisible(R.id.ev_device_version, false);
        }



        // The name row gets a click listener only for devices that are not shared, so shared
        // devices cannot be renamed.
        if (device != null && !device.getIsShare())
            viewFinder.setOnClickListener(R.id.ev_camera_edit, this);
        // When a child type exists, the name shown comes from that type instead of the bean's own
        // name.
        if (device != null && device.getChildDeviceType() != null) {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(device.getChildDeviceType().getCameraName());
        } else {
            ((EntryView) viewFinder.getView(R.id.ev_camera_edit)).setRightText(device.getCameraName());
        }

        String modelCode = device.getTypeId();
        if (modelCode != null) {
            if (modelCode.equals("A2") || modelCode.equals("S1") || modelCode.equals("RA2") || modelCode.equals("R2") || modelCode.equals("R2") || modelCode.equals("R2P") || modelCode.equals("G3") || modelCode.equals("Q1") || modelCode.equals("Q1P")) {

            }
        }

        // For a device whose state is "0", only the toast appears and no version is requested.
        // latestVersion then stays unset, and a tap on the version row shows the
        // version-unavailable toast.
        if ("0".equals(device.getCameraState())) {
            showToast(getString(R.string.DeviceInfoActivity_text_11));
        } else {
            // L6PH不显示 pib不显示
            if (!DeviceModel.isL6PHSeries(device.getDeviceType()) && DeviceModel.PIB != device.getDeviceType()) {
                loadDeviceState();
            }
        }
    }

    /**
     * Registers the delete and version rows with onClick; the name row is registered in initData,
     * depending on sharing.
     */
    @Override
    public void initView() {
        viewFinder.setOnClickListener(R.id.tv_delete_devices, this);
        viewFinder.setOnClickListener(R.id.ev_device_version, this);
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_info_title));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onVersionInfoLoaded(ApiResponse result, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            dismissLoading();
            currentVersion = MapUtils.getString(result.getResultMap(), "current_version");
            latestVersion = MapUtils.getString(result.getResultMap(), "latest_version");
            updateDescription = MapUtils.getString(result.getResultMap(), "update_description");
            updateStatus = MapUtils.getString(result.getResultMap(), "update_status");
            ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
            // Statuses "0" and "1" show the update dot; any other status hides it and rewrites the
            // same trimmed version.
            if ("0".equals(updateStatus) || "1".equals(updateStatus)) {
                ((EntryView) viewFinder.getView(R.id.ev_device_version)).isShowDot(true);
            } else {
                ((EntryView) viewFinder.getView(R.id.ev_device_version)).isShowDot(false);
                ((EntryView) viewFinder.getView(R.id.ev_device_version)).setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
            }
        } else {
            // The toast is suppressed while the screen is finishing.
            if (!isFinishing()) showToast(status.getMessage());
        }
    }

    private void onDeviceInfoLoaded(ApiResponse result, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            showDeviceInfo(result);
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Only the right button acts. For a host device (not I9P and not a gateway child), the
     * checkbox is the force flag: direct delete with no station and a station unbind otherwise.
     * For the rest, a checked box sends the gateway child command and an unchecked box deletes
     * directly, both unforced.
     */
    private void onDeleteConfirmed(DialogHelper.DialogResult result, boolean cb) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            if (!DeviceModel.isI9PSeries(device.getDeviceType())
                    && (!DeviceModel.isGateway(device.getDeviceType()) || !DeviceModel.isGatewayCildDevice(device.getChildDeviceType()))) {
                // 主机设备
                if (TextUtils.isEmpty(device.getStationId())) {
                    deleteCameraDirect(cb);
                } else {
                    unbindFromStation(cb);
                }
            } else {
                if (cb) {
                    deleteGatewayChild(false);
                } else {
                    deleteCameraDirect(false);
                }
            }
        }
    }

    /**
     * Checked sends the child command with force true; unchecked deletes directly with force
     * false.
     */
    private void onGatewayDeleteConfirmed(DialogHelper.DialogResult result, boolean cb) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            if (cb) {
                deleteGatewayChild(cb);
            } else {
                deleteCameraDirect(cb);
            }
        }
    }

    private void onSignOutConfirmed(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            openDeviceSettings(this, device);
        }
    }

    /**
     * PIB deletes by MAC. A gateway whose child is a gateway-child type or LOCK gets the forced
     * child command, and anything else a forced direct delete.
     */
    private void onSubDeviceDeleteConfirmed(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            if (DeviceModel.PIB == device.getDeviceType()) {
                deletePibDevice();
            } else if (DeviceModel.isGateway(device.getDeviceType()) && (DeviceModel.isGatewayCildDevice(device.getChildDeviceType()) || DeviceModel.LOCK == device.getChildDeviceType())) {
                deleteGatewayChild(true);
            } else {
                deleteCameraDirect(true);
            }
        }
    }

    /**
     * Runs after the gateway child command, and on success continues to deleteCameraDirect with
     * the same flag. A failure shows unbind_fail instead of the server message.
     */
    private void onUnbindResult(boolean isForceDelete, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            deleteCameraDirect(isForceDelete);
        } else {
            showToast(getString(R.string.unbind_fail));
        }
    }

    /**
     * On success it drops the device's link and stored password, then closes every activity except
     * DevicesActivity and LearningCenterActivity before posting the event.
     */
    private void onGatewayDeleteResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            LinkController.getInstance().destroyLink2(device.getCameraId());
            new DevicePwdDao(this).deleteDevicePwd(device.getCameraId());
            ActivityStack.getInstance().finishAllExcept(DevicesActivity.class, LearningCenterActivity.class);
            deleteCamera();
            this.finish();
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Same cleanup as onGatewayDeleteResult, but it closes only CameraSettingsActivity and
     * DeviceInfoActivity, so other screens stay on the stack.
     */
    private void onCameraDeleteResult(ResultCodes.ResultStatus status) {
        dismissLoading();


        if (status == ResultCodes.ResultStatus.SUCCESS) {
            LinkController.getInstance().destroyLink2(device.getCameraId());
            new DevicePwdDao(this).deleteDevicePwd(device.getCameraId());
            ActivityStack.getInstance().finishActivity(CameraSettingsActivity.class);
            ActivityStack.getInstance().finishActivity(DeviceInfoActivity.class);
            deleteCamera();

            this.finish();
        } else {
            showToast(status.getMessage());
        }
    }


    /**
     * Routes the station unbind reply to onCameraDeleteResult.
     */
    private void requestCameraDelete(ApiResponse result) {
        ApiClient.getInstance().handleResult(
                result,
                status -> onCameraDeleteResult(status)
        );
    }

    /**
     * Routes the direct delete reply to onGatewayDeleteResult for every device type.
     */
    private void requestGatewayDelete(ApiResponse result) {
        ApiClient.getInstance().handleResult(
                result,
                status -> onGatewayDeleteResult(status)
        );
    }

    /**
     * Keeps the force flag from deleteGatewayChild so that onUnbindResult can pass it on.
     */
    private void requestUnbind(boolean isForceDelete, ApiResponse result) {
        ApiClient.getInstance().handleResult(
                result,
                status -> onUnbindResult(isForceDelete, status)
        );
    }
}
