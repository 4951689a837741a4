/*
 * Builds the form for adding a family member to a device. initData reads the device from the
 * intent. It hides the permission entry for certain models and looks up the stored device
 * password, using a fixed default when none is stored or the stored one is empty. The permission
 * starts as view-only and is changed in UsePermissionActivity, which returns its choice through
 * onActivityResult. Submitting sends the login name, nickname and permission to addFamilyMember.
 * The reply goes through parseResult to onAddResult, which clears the loading state, shows the
 * message and closes the screen on success.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.Map;

public class AddFamilyActivity extends BaseActivity {

    public static final String CLASS_NAME = AddFamilyActivity.class.getName();

    public DeviceBean device;
    /**
     * True means view-only and is sent as 0, while false means manage devices and is sent as 1.
     */
    public boolean onlySeePermission = true;
    public String devicePassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_fanily;
    }

    @Override
    public void initData() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        // For these models the permission row is hidden, so the member is added as view-only.
        if (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isSocketSeries(device.getDeviceType()) || DeviceModel.isLampSeries(device.getDeviceType())||
                DeviceModel.isI10MSeries(device.getDeviceType())||DeviceModel.HUA6 == device.getDeviceType()) {
            viewFinder.setVisible(R.id.ev_use_permission,false);
        }
        Map<String ,Object>  devicePwdBean =  new DevicePwdDao(this).getDevicePwd(device.getCameraId());
        // A missing entry or an empty stored password both lead to the default.
        if(null==devicePwdBean||"".equals(MapUtils.getString(devicePwdBean, "devicePwd"))){
            devicePassword="123456";
        }else{
            devicePassword=MapUtils.getString(devicePwdBean, "devicePwd");
        }

        ((EntryView) viewFinder.getView(R.id.ev_use_permission)).setRightText(getString(onlySeePermission ? R.string.only_see : R.string.manage_devices));
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_family));
        navBar.setOnNavBarClick(this::handleNavBarClick);

        viewFinder.setOnClickListener(R.id.ev_use_permission, this);
        ((EntryView) viewFinder.getView(R.id.ev_user_name)).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        ((EntryView) viewFinder.getView(R.id.ev_user_nick)).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        ((EntryView) viewFinder.getView(R.id.ev_user_nick)).setInputLength(16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 1, from the permission screen, is handled. Its extra defaults to
        // view-only.
        switch (requestCode) {
            case 1:
                onlySeePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                ((EntryView) viewFinder.getView(R.id.ev_use_permission)).setRightText(getString(onlySeePermission ? R.string.only_see :  R.string.manage_devices));
                break;
        }
    }

    public final void createFamily(String id, String loginName){
        showLoading();
        // A mode of 0 or 1 comes from onlySeePermission. The reply goes to addFamily, then through
        // parseResult to onAddResult.
        ApiClient2.getInstance().addFamilyMember(CLASS_NAME, device.getCameraId(),id, loginName, onlySeePermission ? 0 : 1,this::addFamily);
    }

    private void addFamily(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, this::onAddResult);
    }

    private void onAddResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        // The server message is shown in both cases, but only a success closes the screen.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            showToast(status.getMessage());
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_family_btn) {
            String id = ((EntryView) viewFinder.getView(R.id.ev_user_name)).getEditText();
            String nickname = ((EntryView) viewFinder.getView(R.id.ev_user_nick)).getEditText();
            // A login name is required, and when it is empty the login_name text is shown as a
            // prompt. The nickname may be empty, and the nickname field is capped at 16
            // characters.
            if (TextUtils.isEmpty(id)) {
                ToastUtils.show(getResources().getString(R.string.login_name));
                return;
            }
            createFamily(id,nickname);
        } else if (v.getId() == R.id.ev_use_permission) {
            Intent intent = new Intent(this, UsePermissionActivity.class);
            // The current choice is passed in so the permission screen opens with it selected. The
            // answer comes back under request code 1.
            intent.putExtra("USE_FUNCTION_INDEX",0);
            intent.putExtra("USE_PERMISSION_INDEX",onlySeePermission);
            startActivityForResult(intent, 1);
        }
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // The keyboard is hidden before closing, so it does not stay on screen over the
            // previous activity.
            ClickGuard.hideSoftInput(this);
            finish();
        }
    }
}
