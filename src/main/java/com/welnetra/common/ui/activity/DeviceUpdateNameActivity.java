/*
 * Lets the user rename a device in one of two modes chosen by "IS_BIND". In bind mode loading
 * sends the time zone for the mac id and the rename targets that mac id; otherwise loading reads a
 * DeviceBean, shows its picture and current name, and the rename targets its child device id or
 * camera id. Typed text is filtered live by filterName, and on confirm the trimmed name must
 * already pass the same filter before it is sent. On success the name is written to the bean and
 * returned under "intent_string" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUpdateNameActivity extends BaseActivity implements TextWatcher{

    /**
     * Used as the tag of the rename request.
     */
    public final static String CLASS_NAME = DeviceUpdateNameActivity.class.getName();

    public DeviceBean device;
    public EditText nameEdit;
    public boolean isBind;
    public String macId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_update_name;
    }

    @Override
    public void initViews() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.camera_scan_set_camera_name));
        navBar.setOnNavBarClick(which -> onNavBarClick(which));

        viewFinder.setOnClickListener(R.id.DeviceUpdateName_Sure, this);

        nameEdit = viewFinder.getView(R.id.DeviceUpdateName_Name);
        // Every edit passes through onTextChanged, which strips disallowed characters as they are
        // typed.
        nameEdit.addTextChangedListener(this);
    }

    @Override
    public void loadData() {
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        macId = getIntent().getStringExtra("mac_id");

        if (isBind) {
            String zoneOffset = ClickGuard.getTimeZone();
            // With no zone offset the time zone request is skipped, and bind mode does nothing
            // else on load.
            if (TextUtils.isEmpty(zoneOffset)) {
                return;
            }
            Logger.i("当前时区",zoneOffset);
            TimeZone timeZone = TimeZone.getDefault();
            String prefix = zoneOffset.contains("+")?"+":"-";
            String offset = zoneOffset.substring(zoneOffset.indexOf(prefix), zoneOffset.length());

            // For example, an offset of "+08:00" in a default zone without daylight time is sent
            // as "+08:00-0-0"; with daylight time it becomes "+08:00-1-1".
            String timeDesc = zoneOffset+(timeZone.useDaylightTime()?"-1-1":"-0-0");

            // The reply is parsed, but its status is ignored.
            ApiClient2.getInstance().setTimeZone("setZone", macId, timeDesc, response -> ApiClient2.getInstance().parseResult(response, status -> {}));
        } else {
            // Outside bind mode the bean comes from the "intent_string" extra and must be present,
            // because it is read without a null check.
            device = (DeviceBean) getIntent().getSerializableExtra("intent_string");

            // An empty camera id is only logged; loading goes on.
            if (InputValidator.isEmpty(device.getCameraId())) {
                logMessage(getString(R.string.UUID_empty));
            }

            if (!InputValidator.isEmpty(device.getPic())) {
                //存在图片信息，使用图片信息加载小图
                ImageView deviceImage = viewFinder.getView(R.id.DeviceUpdateName_Img);
                ImageLoader.loadWithDefault(deviceImage, device.getPic());
            }
            // The child device type's name is used when one exists, and a "name" extra replaces
            // whichever name was set.
            nameEdit.setText((device.getChildDeviceType()==null?device.getCameraName():device.getChildDeviceType().getCameraName()));
            if (getIntent().hasExtra("name")) {
                nameEdit.setText(getIntent().getStringExtra("name"));
            }

        }
    }

    private void onNavBarClick(CommonNavBar.NavAction which) {
        if (which == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (which == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().openActivity(LearningCenterActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.DeviceUpdateName_Sure) {
            String name = nameEdit.getText().toString().trim();
            submitName(isBind, name);
        }
    }

    public void submitName(boolean isBind, String name) {
        String text = filterName(name);

        // An empty name is rejected before the filter comparison is made.
        if (InputValidator.isEmpty(name)) {
            showToast(getString(R.string.device_toast));
            return;
        }
        // filterName also trims, so any removed character fails this check; for example, "Cam-1"
        // filters to "Cam1" and shows input_error.
        if (!name.equals(text)) {
            ToastUtils.show(getString(R.string.input_error));
            return;
        }

        DialogHelper.getInstance().showLoading(this);
        // In bind mode device is null, so the mac id is the target.
        ApiClient2.getInstance().renameDevice(CLASS_NAME,
                device == null ? macId : (TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId()),
                name, response -> handleRenameResponse(name, response));
    }

    private void handleRenameResponse(String name, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleRenameResult(name, status));
    }

    private void handleRenameResult(String name, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        // Only SUCCESS and FAIL are handled; any other status just dismisses the loading.
        switch (status) {
            case SUCCESS:
                if (device == null) {
                    // Bind mode has no DeviceBean to update.
                } else if (device.getChildDeviceType() == null) {
                    device.setCameraName(name);
                } else {
                    device.getChildDeviceType().setCameraName(name);
                }
                Intent intent = new Intent();
                intent.putExtra("intent_string", name);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case FAIL:
                showToast(status.getMessage());
                break;
        }
    }

    public static String filterName(String name) {
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The editor's current text is read, not the s argument.
        String src = nameEdit.getText().toString();
        String filter = filterName(src);
        if (!src.equals(filter)) {
            // setText fires this method again, but the new text already equals its filtered form,
            // so the second call changes nothing.
            nameEdit.setText(filter);
            if (filter.length() > 0) {
                // Moves the caret to the end; an empty result is skipped.
                nameEdit.setSelection(filter.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
