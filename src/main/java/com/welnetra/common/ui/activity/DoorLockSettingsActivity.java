/*
 * Settings screen for a door lock passed in as intent_bean. Its rows open child screens for a
 * result: rename, temporary passwords, room choice and device info. onActivityResult then copies
 * the returned name or room into the device, or reloads the password count. Deletion goes through
 * a confirm dialog, a wait dialog and the delete request; on success it asks ActivityStack to
 * finish LearningCenterActivity, posts a camera_del response and finishes. Leaving by the nav back
 * icon returns the possibly edited device with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;

import java.util.Map;

public class DoorLockSettingsActivity extends BaseActivity {
    /**
     * These request codes are matched in onActivityResult. The info screen also uses
     * passwordRequestCode, so an OK result from it reloads the password count.
     */
    public final int nameRequestCode = 1;
    public final int passwordRequestCode = 2;
    public final int roomRequestCode = 3;
    public DeviceBean device;
    @Override
    public int getLayoutId() {
        return R.layout.activity_door_lock_settings;
    }

    /**
     * device is set in initView, which must run first.
     */
    @Override
    public void initData() {
        ((EntryView) viewFinder.getView(R.id.entry_name)).setRightText(device.getCameraName());
        refreshPasswordCount();
    }
    @Override
    public void initView() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        initNavBar();
        viewFinder.setOnClickListener(R.id.entry_password, this);
        viewFinder.setOnClickListener(R.id.tv_del_device, this);
        viewFinder.setOnClickListener(R.id.entry_name, this);
        viewFinder.setOnClickListener(R.id.device_rooms, this);
        viewFinder.setOnClickListener(R.id.camera_settings_info_lay, this);
    }

    public final void initNavBar(){

        CommonNavBar navBarLay = viewFinder.getView(R.id.CommonNavBar);
        navBarLay.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_setting));
        navBarLay.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * Only the right-hand button leads to deleteLock; any other result does nothing.
     */
    public void showDeleteDialog(Activity activity) {
        DialogHelper.getInstance().showConfirmDialog(activity,
                activity.getResources().getString(R.string.camera_delete_text),
                activity.getResources().getString(R.string.setting_sign_out_cancel),
                activity.getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE, this::handleDeleteDialogResult);
    }

    private void handleDeleteDialogResult(DialogHelper.DialogResult result){
        if (result == DialogHelper.DialogResult.RIGHT){
            deleteLock();
        }
    }

    /**
     * The wait dialog stays up until handleDeleteResult dismisses it, on success or on failure.
     */
    public final void deleteLock() {
        DialogHelper.getInstance().showWaitDialog(this);
        ApiClient2.getInstance().deleteDevice("deleteLock", device.getCameraId(), false, response -> {
            requestDelete(response);
        });
    }

    private void requestDelete(final ApiResponse response){
        ApiClient2.getInstance().checkResult(response, status -> handleDeleteResult(status));
    }

    private void handleDeleteResult(ResultCodes.ResultStatus status){
        DialogHelper.getInstance().dismiss();
        if(status == ResultCodes.ResultStatus.SUCCESS){
            // On success, ActivityStack is asked to finish LearningCenterActivity, the deletion
            // notice is posted, and this screen closes.
            ActivityStack.getInstance().finishActivity(LearningCenterActivity.class);
            notifyCameraDeleted();
            finish();
        }else {
            ToastUtils.showError(status.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) {return;}
        // Results other than RESULT_OK were dropped above; each request code updates only its own
        // field.
        if(requestCode == nameRequestCode){
            String name = data.getStringExtra("intent_string");
            // Updates the device held here so the nav back icon returns the new name.
            device.setCameraName(name);
            ((EntryView) viewFinder.getView(R.id.entry_name)).setRightText(name);
        } else if(requestCode == passwordRequestCode){
            refreshPasswordCount();
        } else if(requestCode == roomRequestCode) {
            // Only the device's group id changes; no label on this screen is redrawn.
            device.setGroupId(data.getStringExtra("selected_room_id"));
        }
    }

    public final void refreshPasswordCount(){
        // Runs from initData, and again after an OK result from the password or info screen.
        ApiClient2.getInstance().queryPasswordCount("deleteLock", device.getCameraId(), response -> {
            requestPasswordCount(response);
        });
    }

    private void requestPasswordCount(final ApiResponse response){
        ApiClient2.getInstance().checkResult(response, status -> handlePasswordCountResult(response, status));
    }

    private void handlePasswordCountResult(final ApiResponse response, ResultCodes.ResultStatus status){
        if(status == ResultCodes.ResultStatus.SUCCESS){
            // The label is the total under data followed by the unit string; for example, a total
            // of 3 gives "3" plus R.string.unit_one.
            Map data = MapUtils.getMap(response.getResultMap(), "data");
            ((EntryView) viewFinder.getView(R.id.entry_password)).setRightText(data.get("total") + getString(R.string.unit_one));
        }else {
            ToastUtils.showError(status.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if(vId == R.id.camera_settings_info_lay){
            Intent intent =  new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", device);
            // Uses passwordRequestCode rather than a code of its own.
            startActivityForResult(intent, passwordRequestCode);
        } else if(vId == R.id.entry_password){
            Intent intent =  new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // Here intent_bean carries only the camera id, not the device.
            intent.putExtra("intent_bean", device.getCameraId());
            startActivityForResult(intent, passwordRequestCode);
        } else if(vId == R.id.tv_del_device){
            showDeleteDialog(DoorLockSettingsActivity.this);
        } else if(vId == R.id.entry_name){
            Intent intent =  new Intent(this, DeviceUpdateNameActivity.class);
            intent.putExtra("intent_string", device);
            startActivityForResult(intent, nameRequestCode);
        } else if(vId == R.id.device_rooms){
            Intent intent =  new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, roomRequestCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the helper's current dialog when the screen pauses.
        DialogHelper.getInstance().dismiss();
    }

    public void notifyCameraDeleted(){
        // The posted response carries no result data, only the task id camera_del.
        ApiResponse response = new ApiResponse<>();
        response.setTaskId("camera_del");
        BaseContext.instance.postResponse(response);
    }
    /**
     * Only the back action is handled; the right icon was set to 0 in initNavBar.
     */
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("intent_bean", device);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
