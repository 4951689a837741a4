/*
 * Shows one on/off device setting whose meaning comes from the "intent_string" type, either
 * "NOT_AT_HOME" or "AUTO_ALARM". A switch change sends setDeviceParam with key "leave_push" or
 * "alarm_auto" and value "1" or "0", and the screen updates only after a successful reply. In
 * auto-alarm mode a bottom sheet offers two alarm sounds, each sent as "alarm_url" and shown as
 * the voice row's right text. Any other type gets no title, tips or sheet.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.dialog.ResizableBottomSheetDialog;
import app.device.model.DeviceBean;
import app.device.util.DensityUtil;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;

public class DeviceSwitchActivity extends BaseActivity implements EntryView.EntryListener {

    public DeviceBean device;
    public CommonNavBar navBar;
    public EntryView switchEntry;
    public String type;
    public boolean switchOpen;
    public ResizableBottomSheetDialog bottomSheet;
    public String alarmUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_switch;
    }

    @Override
    public void initViews() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // The switch starts closed when "IS_OPEN" is absent.
        switchOpen = getIntent().getBooleanExtra("IS_OPEN",false);
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
        type = getIntent().getStringExtra("intent_string");

        navBar = viewFinder.getView(R.id.navBar);
        navBar.setOnNavBarClick(which -> handleNavClick(which));

        switchEntry = viewFinder.getView(R.id.ev_lock_switch);
        switchEntry.setListener(this);

        ((EntryView) viewFinder.getView(R.id.ev_lock_switch)).setSwitchIsOpen(switchOpen);

        if ("NOT_AT_HOME".equals(type)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.not_at_home));
            switchEntry.setLeftText(getString(R.string.not_at_home));
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.not_at_home_tips));
        } else if ("AUTO_ALARM".equals(type)) {
            // The voice row is visible only while the switch is open.
            viewFinder.setVisible(R.id.auto_alarm_voice, switchOpen);
            ((EntryView) viewFinder.getView(R.id.auto_alarm_voice)).setRightText(getString("http://media.example/voices/dog.mp3".equals(alarmUrl) ? R.string.dog_voice : R.string.alarm_music));
            // The voice label is derived from alarmUrl: only the dog URL gives the dog label, and
            // any other value, including null, gives the alarm music label.
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.auto_alarm));
            switchEntry.setLeftText(getString(R.string.auto_alarm));
            switchEntry.showDivider(true);
            viewFinder.setOnClickListener(R.id.auto_alarm_voice, this);
            viewFinder.setText(R.id.tv_switch_tips, getString(R.string.auto_alarm_tips));
            // The sheet exists only in auto-alarm mode, which is also the only mode that registers
            // the voice row click that opens it.
            initSheet();
        }
    }

    @Override
    public void loadData() {

    }

    private void handleNavClick(CommonNavBar.NavAction which) {
        if (which == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back path also returns RESULT_OK, matching the nav bar back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        if ("NOT_AT_HOME".equals(type)) {
            // For example, turning the switch on in "NOT_AT_HOME" mode sends "leave_push" with
            // value "1".
            setSwitchState(view, "leave_push", isChecked ? 1 : 0);
        } else if ("AUTO_ALARM".equals(type)) {
            setSwitchState(view, "alarm_auto", isChecked ? 1 : 0);
        }
    }

    public final void setSwitchState(View view, String type, int state) {
        showLoading();
        // The state goes out as decimal text, and the view is carried through so the callback
        // updates the entry that fired.
        ApiClient2.getInstance().setDeviceParam(
                DeviceSwitchActivity.class.getSimpleName(),
                device.getCameraId(),
                type,
                String.valueOf(state),
                response -> handleSwitchResponse(view, state, type, response)
        );
    }

    private void handleSwitchResponse(View view, int state, String type, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleSwitchResult(view, state, type, status));
    }

    private void handleSwitchResult(View view, int state, String type, ResultCodes.ResultStatus status) {
        dismissLoading();
        // On success the switch is set to the sent state; for example, state 0 closes it and also
        // hides the voice row in alarm mode.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(1 == state);
            if ("alarm_auto".equals(type)) {
                viewFinder.setVisible(R.id.auto_alarm_voice, 1 == state);
            }
        } else {
            // On failure this method does not set the switch.
            showToast(status.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_alarm_voice) {
            // The two sound rows below are both wired to this same method by initSheet.
            bottomSheet.show();
        } else if (v.getId() == R.id.tv_item_1) {
            setAlarmSetting("alarm_url", "http://media.example/voices/alarm.mp3");
            bottomSheet.dismiss();
        } else if (v.getId() == R.id.tv_item_2) {
            setAlarmSetting("alarm_url", "http://media.example/voices/dog.mp3");
            bottomSheet.dismiss();
        }
    }

    public final void initSheet() {
        // The integer width is divided by three before multiplying, so a 1080 px wide screen gives
        // 360, which is passed as both size arguments.
        int view_width = DensityUtil.getScreenWidth(this) / 3 * 1;
        bottomSheet = new ResizableBottomSheetDialog(this, view_width, view_width);
        bottomSheet.setContentView(R.layout.sheet_dialog_base_layout);
        bottomSheet.setContainerColor(R.id.root_view, R.color.transparent);
        bottomSheet.findViewById(R.id.tv_item_1).setOnClickListener(this);
        bottomSheet.findViewById(R.id.tv_item_2).setOnClickListener(this);
        // Cancel only closes the sheet and sends nothing.
        bottomSheet.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissSheet(v));
    }

    private void dismissSheet(View v) {
        bottomSheet.dismiss();
    }

    public final void setAlarmSetting(String type, String url) {
        showLoading();
        ApiClient2.getInstance().setDeviceParam(
                DeviceSwitchActivity.class.getSimpleName(),
                device.getCameraId(),
                type,
                url,
                response -> handleAlarmUrlResponse(url, response)
        );
    }

    private void handleAlarmUrlResponse(String url, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleAlarmUrlResult(url, status));
    }

    private void handleAlarmUrlResult(String url, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // alarmUrl and the label change only after the server accepts the new sound.
            this.alarmUrl = url;
            ((EntryView) viewFinder.getView(R.id.auto_alarm_voice)).setRightText(getString("http://media.example/voices/dog.mp3".equals(url) ? R.string.dog_voice : R.string.alarm_music));
        } else {
            showToast(status.getMessage());
        }
    }
}
