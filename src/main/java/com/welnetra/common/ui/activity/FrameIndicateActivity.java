/*
 * Shows and edits three camera settings for one device: picture orientation, indicator light and
 * video encoding. The device arrives serialized under "intent_string", and its camera id keys
 * every query and update sent through ApiClient2. loadData fires two independent queries whose
 * callbacks pass through handleResponse before writing into the EntryView rows. The orientation
 * and encoder rows are changed by opening UsePermissionActivity for a result, while the light row
 * sends its update directly. faceFront is shared between the query result, the picker result and
 * the next picker launch, so it holds whichever of those was last seen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

public class FrameIndicateActivity extends BaseActivity implements EntryView.EntryListener {

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////

    public CommonNavBar navBar;
    /**
     * Stays false until a query or picker result sets it; it is sent to the orientation picker as
     * its starting choice and decides which face string the row shows.
     */
    public boolean faceFront;
    /**
     * Assigned in readIntentExtras; initView and every request dereference it, so the launching
     * screen has to supply it.
     */
    public DeviceBean device;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_frame_indicate;
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // The same extra key is reused when forwarding the device to UsePermissionActivity in
        // onClick.
        this.device = (DeviceBean) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the displayed values untouched, and data is only read after
        // this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 1 is the orientation picker and 2 the encoder picker, matching the codes
        // passed to startActivityForResult in onClick; both read their choice from the same
        // boolean extra, defaulting to true when it is absent.
        if (requestCode == 1) {
            this.faceFront = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            ((EntryView) viewFinder.getView(R.id.ev_frame_turn)).setRightText(getString(this.faceFront ? R.string.face_front : R.string.face_down));
        } else if (requestCode == 2) {
            // The encoder choice is only displayed, not kept in a field: true shows H.264 and
            // false shows H.265.
            boolean encoder = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            ((EntryView) viewFinder.getView(R.id.ev_video_encoder)).setRightText(getString(encoder ? R.string.h264 : R.string.h265));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (R.id.ev_frame_turn == viewId) {
            Intent faceIntent = new Intent(this, UsePermissionActivity.class);
            // Function index 1 opens the picker in orientation mode, with the current faceFront
            // passed as its preselected value.
            faceIntent.putExtra("USE_FUNCTION_INDEX", 1);
            faceIntent.putExtra("USE_PERMISSION_INDEX", faceFront);
            faceIntent.putExtra("intent_string", device);
            startActivityForResult(faceIntent, 1);
        } else if (R.id.ev_video_encoder == viewId) {
            Intent encoderIntent = new Intent(this, UsePermissionActivity.class);
            // Function index 4 opens the same picker for the encoder.
            encoderIntent.putExtra("USE_FUNCTION_INDEX", 4);
            encoderIntent.putExtra("USE_PERMISSION_INDEX", faceFront);
            encoderIntent.putExtra("intent_string", this.device);
            startActivityForResult(encoderIntent, 2);
        }
    }

    @Override
    public void onSwitchChanged(View view, boolean isOpen) {
        int viewId = view.getId();

        if (R.id.ev_indicate == viewId) {
            ((EntryView) viewFinder.getView(R.id.ev_indicate)).setSwitchIsOpen(isOpen);
            // The switch is set to the new state before the request goes out, so the row changes
            // at once; the loading indicator is dismissed in showSwitchError, which handleResponse
            // calls with the result status.
            showLoading();
            // light_switch is sent as 1 for on and 0 for off.
            String params = CommandBuilder.buildParams("light_switch", isOpen ? 1 : 0);
            ApiClient2.getInstance().updateCameraSetting("FrameIndicateActivity", this.device.getCameraId(), params,
                    response -> onIndicatorSwitchResult(response));
        }
    }

    @Override
    public void loadData() {
        // The two queries run independently, so their callbacks can arrive in either order; each
        // callback only touches its own rows.
        loadVideoDirection();
        loadIndicatorStatus();
    }

    @Override
    public void initView() {
        this.navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.DeviceInfoActivity_text_up_01));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        // The indicator row is made visible only for the two listed series; for other types it
        // keeps the visibility set in the layout.
        if (DeviceModel.isQ1ProSeries(device.getDeviceType()) || DeviceModel.isA5Series(device.getDeviceType()))
            viewFinder.setVisible(R.id.ev_indicate, true);
        // The encoder row is shown only for the Q3 model and hidden for every other type.
        viewFinder.setVisible(R.id.ev_video_encoder, DeviceModel.Q3 == device.getDeviceType());
        viewFinder.setOnClickListener(R.id.ev_video_encoder, this);
        viewFinder.setOnClickListener(R.id.ev_frame_turn, this);
        ((EntryView) viewFinder.getView(R.id.ev_indicate)).setListener(this);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 网络请求
    ///////////////////////////////////////////////////////////////////////////

    public final void loadVideoDirection() {
        String keys = CommandBuilder.buildKeys("video_direction");
        ApiClient2.getInstance().queryCameraSetting("FrameIndicateActivity", this.device.getCameraId(), keys, response -> onVideoDirectionResult(response));
    }

    public final void loadIndicatorStatus() {
        // A single query fetches both the light switch and the encoding, so applyIndicatorStatus
        // fills two rows from one response.
        String keys = CommandBuilder.buildKeys("light_switch", "video_encoding");
        ApiClient2.getInstance().queryCameraSetting("FrameIndicateActivity", this.device.getCameraId(), keys, response -> onIndicatorResult(response));
    }

    private void onVideoDirectionResult(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> applyVideoDirection(response, status));
    }

    private void applyVideoDirection(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String turn = MapUtils.getString(response.getResultMap(), "video_direction");
            // Only "0" (front) and "3" (down) change faceFront. Any other value keeps the previous
            // state, and the row is still redrawn from it.
            if ("0".equals(turn)) {
                this.faceFront = true;
            } else if ("3".equals(turn)) {
                this.faceFront = false;
            }
            ((EntryView) viewFinder.getView(R.id.ev_frame_turn)).setRightText(getString(this.faceFront ? R.string.face_front : R.string.face_down));
        }
    }

    private void onIndicatorResult(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> applyIndicatorStatus(response, status));
    }

    private void applyIndicatorStatus(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // A switch value of "0" turns the row off, and any other string turns it on.
            String lightSwitch = MapUtils.getString(response.getResultMap(), "light_switch");
            ((EntryView) viewFinder.getView(R.id.ev_indicate)).setSwitchIsOpen(!lightSwitch.equals("0"));
            String encoding = MapUtils.getString(response.getResultMap(), "video_encoding");
            // The encoder text is left as it is when the response has no encoding; "0" shows H.264
            // and any other value shows H.265.
            if (!TextUtils.isEmpty(encoding)) {
                ((EntryView) viewFinder.getView(R.id.ev_video_encoder)).setRightText(getString(encoding.equals("0") ? R.string.h264 : R.string.h265));
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    private void onIndicatorSwitchResult(ApiResponse response) {
        // The status message is shown as a toast whatever the outcome, once handleResponse
        // delivers it.
        ApiClient2.getInstance().handleResponse(response, status -> showSwitchError(status));
    }

    private void showSwitchError(ResultCodes.ResultStatus status) {
        dismissLoading();
        ToastUtils.show(status.getMessage());
    }

}
