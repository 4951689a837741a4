/*
 * Two-row choice screen reused for several settings, selected by the USE_FUNCTION_INDEX extra: the
 * index decides the nav title and the row texts, and which action a click sends. onClick stores
 * the tapped row in onlySeeSelected. Depending on the index, it then moves the check mark
 * directly, calls setSharePermission, setDeviceAttribute or sendCommand, or does nothing more
 * (index 2). Each request's success callback moves the check mark. Leaving by the nav back button
 * or the back key returns onlySeeSelected under "USE_PERMISSION_INDEX" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

/**
 * 使用权
 */
public class UsePermissionActivity extends BaseActivity {

    /**
     * Read from the "intent_string" extra; indexes 1, 3 and 4 dereference it.
     */
    public DeviceBean childDevice;
    /**
     * True means the first row, tv_only_see, is chosen; false means manage_devices. It starts from
     * the extra (default true) and is what the caller gets back.
     */
    public boolean onlySeeSelected;
    /**
     * When empty, index 0 only moves the check mark and sends no permission request.
     */
    public String deviceId;
    /**
     * Defaults to -1 when the extra is absent; then no branch matches, the rows keep their layout
     * text and clicks send nothing.
     */
    public int functionIndex;
    public int shareUid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_permission;
    }

    @Override
    public void initData() {
        childDevice = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        deviceId = getIntent().getStringExtra("intent_device_Id");
        shareUid = getIntent().getIntExtra("share_uid", 0);
        onlySeeSelected = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        // Shows the check mark on the row that matches the incoming value.
        updateSelection(onlySeeSelected);
    }

    @Override
    public void initView() {
        CommonNavBar navBar = this.ViewFinder.getView(R.id.navBar);
        functionIndex = getIntent().getIntExtra("USE_FUNCTION_INDEX", -1);
        // Only index 0 shows the tv_tips view; every other handled index hides it.
        if (0 == functionIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.use_permission));
            this.ViewFinder.setText(R.id.tv_only_see, getString(R.string.only_see));
            this.ViewFinder.setText(R.id.manage_devices, getString(R.string.manage_devices));
            this.ViewFinder.setVisible(R.id.tv_tips, true);
        } else if (1 == functionIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.frame_turn));

            //正面
            SpannableStringBuilder colorBuilder = new SpannableStringBuilder(getString(R.string.face_front));
            ForegroundColorSpan mainColorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan secondColorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.second_text_color));
            // Character offsets 0–3 get the main colour and 4–7 the secondary one. setSpan throws
            // if the face_front string is shorter than 8 characters.
            colorBuilder.setSpan(mainColorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            colorBuilder.setSpan(secondColorSpan, 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.ViewFinder.setText(R.id.tv_only_see, colorBuilder);

            //反面
            SpannableStringBuilder downBuilder = new SpannableStringBuilder(getString(R.string.face_down));
            ForegroundColorSpan downMainSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan downSecondSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.second_text_color));
            // Here the secondary span reaches offset 10, so the face_down string must have at
            // least 10 characters.
            downBuilder.setSpan(downMainSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            downBuilder.setSpan(downSecondSpan, 4, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.ViewFinder.setText(R.id.manage_devices, downBuilder);

            this.ViewFinder.setVisible(R.id.tv_tips, false);
        } else if (2 == functionIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_hours));
            this.ViewFinder.setText(R.id.tv_only_see, getString(R.string.day_detection));
            this.ViewFinder.setText(R.id.manage_devices, getString(R.string.custom_detection));
            this.ViewFinder.setVisible(R.id.tv_tips, false);
        } else if (3 == functionIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.door_curtain_tips));
            this.ViewFinder.setText(R.id.tv_only_see, getString(R.string.door_curtain_dir_tips1));
            this.ViewFinder.setText(R.id.manage_devices, getString(R.string.door_curtain_dir_tips2));
            this.ViewFinder.setVisible(R.id.tv_tips, false);
        } else if (4 == functionIndex) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.video_encoder));
            this.ViewFinder.setText(R.id.tv_only_see, getString(R.string.h264));
            this.ViewFinder.setText(R.id.manage_devices, getString(R.string.h265));
            this.ViewFinder.setVisible(R.id.tv_tips, false);
        }
        // Both rows share the same onClick, which tells them apart by view id.
        navBar.setOnNavBarClick(this::onNavBarClick);
        this.ViewFinder.setOnClickListener(R.id.tv_only_see, this);
        this.ViewFinder.setOnClickListener(R.id.manage_devices, this);
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            Intent i = new Intent();
            i.putExtra("USE_PERMISSION_INDEX", onlySeeSelected);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The flag changes before any request finishes, so after a failed request the value
        // returned on back is still the new choice.
        if (R.id.tv_only_see == viewId) {
            onlySeeSelected = true;
        } else if (R.id.manage_devices == viewId) {
            onlySeeSelected = false;
        }

        // Index 0 sends permission 0 for the first row and 1 for the second. Index 1 sends
        // direction "0" or "3". Indexes 3 and 4 send 0 or 1. Index 2 changes only the flag and
        // does not move the check mark.
        if (0 == functionIndex) {
            if (StringUtils.isEmpty(deviceId)) {
                updateSelection(onlySeeSelected);
            } else {
                requestPermission(onlySeeSelected ? 0 : 1);
            }
        } else if (1 == functionIndex) {
            setDirection(R.id.tv_only_see == viewId ? "0" : "3");
        } else if (3 == functionIndex) {
            setReverse(childDevice.getChildDeviceId(), "reverse",
                    onlySeeSelected ? 0 : 1);
        } else if (4 == functionIndex) {
            setVideoEncoding(null, "video_encoding",
                    onlySeeSelected ? 0 : 1);
        }
    }

    /**
     * Only the first back key event, with repeat count 0, returns the result; repeated events from
     * a held key go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent i = new Intent();
            i.putExtra("USE_PERMISSION_INDEX", onlySeeSelected);
            setResult(RESULT_OK, i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exactly one of the two rows carries the check drawable after each call.
     */
    public final void updateSelection(boolean onlySee) {
        if (onlySee) {
            this.ViewFinder.setCompoundDrawable(R.id.tv_only_see, getDrawable(R.drawable.equipment_icon_select));
            this.ViewFinder.setCompoundDrawable(R.id.manage_devices, null);
        } else {
            this.ViewFinder.setCompoundDrawable(R.id.tv_only_see, null);
            this.ViewFinder.setCompoundDrawable(R.id.manage_devices, getDrawable(R.drawable.equipment_icon_select));
        }
    }

    /**
     * The response passes to sendPermissionRequest, then through handleResult into
     * onPermissionResult with the same index.
     */
    public final void requestPermission(int index) {
        ApiClient2.getInstance().setSharePermission("UsePermissionActivity",
                deviceId, shareUid, index,
                result -> sendPermissionRequest(index, result));
    }

    private void sendPermissionRequest(int index, ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, status -> onPermissionResult(index, status));
    }

    /**
     * On success the screen finishes without calling setResult, so the caller gets RESULT_CANCELED
     * and no data instead of the chosen index.
     */
    private void onPermissionResult(int index, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            updateSelection(index == 0);
            finish();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Sends the "reverse" attribute for the child device id, with the value as the string "0" or
     * "1".
     */
    public final void setReverse(String deviceId, String text, int checkId) {
        showLoading();
        ApiClient2.getInstance().setDeviceAttribute("UsePermissionActivity", deviceId,
                text,
                String.valueOf(checkId),
                result -> sendReverseRequest(result));
    }

    private void sendReverseRequest(ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, this::onReverseResult);
    }

    private void onReverseResult(ResultCodes.ResultStatus status) {
        // The loading indicator is hidden here, inside the status callback, rather than before
        // handleResult as in the other requests.
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            updateSelection(onlySeeSelected);
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Builds an integer command from the key "video_encoding" and 0 or 1, and sends it to the
     * camera id.
     */
    public final void setVideoEncoding(View rb, String text, int id) {
        showLoading();
        String command = CommandBuilder.buildIntCommand(text, id);
        ApiClient2.getInstance().sendCommand("UsePermissionActivity", childDevice.getCameraId(),
                command,
                result -> sendEncodingRequest(result));
    }

    private void sendEncodingRequest(ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(result, this::onEncodingResult);
    }

    private void onEncodingResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            updateSelection(onlySeeSelected);
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Builds a string command for "video_direction" with "0" or "3" and sends it to the camera id.
     */
    public final void setDirection(String index) {
        showLoading();
        String command = CommandBuilder.buildStringCommand("video_direction", index);
        ApiClient2.getInstance().sendCommand("SettingRotateDialog", childDevice.getCameraId(),
                command,
                result -> sendDirectionRequest(result));
    }

    private void sendDirectionRequest(ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(result, this::onDirectionResult);
    }

    private void onDirectionResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            updateSelection(onlySeeSelected);
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

}
