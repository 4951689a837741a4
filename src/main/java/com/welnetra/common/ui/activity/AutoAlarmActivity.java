/*
 * Switches a camera's timed auto alarm on or off and picks its voice. The current voice address
 * arrives in the "ALARM_URL" extra, and an empty value means the alarm is off. The switch and the
 * two choices in a bottom sheet both call updateAlarmVoice, which sends a "stay_voice" command
 * and, on success, stores the new address in alarmUrl. Leaving through back or the nav bar returns
 * alarmUrl as the result, so the caller gets the state the device last accepted.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.DensityUtil;
import app.device.util.StringUtils;
import app.dialog.ResizableBottomSheetDialog;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;

/**
 * 自动闹铃
 */
public class AutoAlarmActivity extends BaseActivity implements EntryView.EntryListener {

    public CommonNavBar navBar;
    public DeviceBean deviceInfo;

    public ResizableBottomSheetDialog bottomDialog;

    /**
     * Empty or null means the auto alarm is off; otherwise it holds the selected voice address.
     */
    public String alarmUrl;


    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_alarm;
    }

    @Override
    public void initData() {
        super.initData();
        deviceInfo = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
    }

    @Override
    public void loadData() {
        ((EntryView) viewFinder.getView(R.id.auto_alarm)).setSwitchIsOpen(!StringUtils.isEmpty(alarmUrl));
        // The voice row is hidden when no address is set. Its label reads the dog voice only for
        // the dog voice address; any other address shows as alarm music.
        viewFinder.setVisible(R.id.auto_alarm_voice, !StringUtils.isEmpty(alarmUrl));
        ((EntryView) viewFinder.getView(R.id.auto_alarm_voice))
                .setRightText(getString("http://api-iot.vendor.example/voices/dog.mp3".equals(alarmUrl) ? R.string.dog_voice : R.string.alarm_music));
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.timing_auto_alarm));
        navBar.setOnNavBarClick((action) -> onNavBarClick(action));
        ((EntryView) viewFinder.getView(R.id.auto_alarm)).setListener(this);
        viewFinder.setClickListener(R.id.auto_alarm_voice, this);

        initDialog();
    }

    @Override
    public void onSwitchChanged(View view, boolean isOpen) {

        // Turning on with no voice chosen falls back to the alarm voice. The field changes only
        // when the request succeeds.
        String url = alarmUrl;
        if (StringUtils.isEmpty(url)) {
            url = "http://api-iot.vendor.example/voices/alarm.mp3";
        }
        // Turning the switch off sends an empty address. The switch view is passed on so the
        // result handler knows the change came from the switch.
        updateAlarmVoice(view, "stay_voice", isOpen ? url : "");
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.auto_alarm_voice) {
            // Both sheet items route back to this onClick; cancel only closes the sheet.
            bottomDialog.show();
        } else if (vId == R.id.tv_item_1) {
            bottomDialog.dismiss();
            // A null view marks a voice pick rather than a switch change, so onVoiceResult updates
            // the row label instead of the switch.
            updateAlarmVoice(null, "stay_voice", "http://api-iot.vendor.example/voices/alarm.mp3");
        } else if (vId == R.id.tv_item_2) {
            bottomDialog.dismiss();
            updateAlarmVoice(null, "stay_voice", "http://api-iot.vendor.example/voices/dog.mp3");
        }
    }

    private void dismissDialog(View v) {
        bottomDialog.dismiss();
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            Intent intent = new Intent();
            intent.putExtra("ALARM_URL", alarmUrl);
            // onBackPressed returns the same result, so both ways back hand the caller the same
            // alarmUrl.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ALARM_URL", alarmUrl);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 设置铃声
     */
    public final void updateAlarmVoice(View view, String type, String url) {
        showLoading();
        String cmd = CommandBuilder.buildVoiceCommand(type, url);
        ApiClient2.getInstance().setAlarmVoice("PowerModeActivity",
                deviceInfo.getCameraId(), cmd,
                response -> requestVoiceUpdate(view,url,response));
    }

    private void requestVoiceUpdate(View view, String url, ApiResponse response) {
        dismissLoading();
        // The loading dialog is hidden before the result is checked, so it also closes on failure.
        ApiClient2.getInstance().handleResult(response, status ->
                onVoiceResult(view, url, status));
    }

    private void onVoiceResult(View view, String url, ResultCodes.ResultStatus status) {
        switch (status) {
            case SUCCESS:
                // A null view came from the bottom sheet and only the voice label changes; a
                // non-null view is the EntryView whose switch was toggled.
                if (view == null) {
                    alarmUrl = url;
                    ((EntryView) viewFinder.getView(R.id.auto_alarm_voice))
                            .setRightText(getString("http://api-iot.vendor.example/voices/dog.mp3".equals(url) ? R.string.dog_voice : R.string.alarm_music));
                } else {
                    alarmUrl = url;
                    EntryView entryView =(EntryView)view;
                    // After a successful switch change, the switch, its divider and the voice row
                    // all follow whether the new address is empty.
                    entryView.setSwitchIsOpen(!StringUtils.isEmpty(url));
                    entryView.showDivider(!StringUtils.isEmpty(url));
                    viewFinder.setVisible(R.id.auto_alarm_voice, !StringUtils.isEmpty(url));
                }
                break;
            default:
                // On any status other than success, alarmUrl and the views stay as they were, and
                // only the status message is shown.
                showToast(status.getMessage());
                break;
        }
    }

    public final void initDialog() {
        int screenWidth = DensityUtil.getScreenWidth(this);
        // Integer division gives a third of the screen width, for example 1080 gives 360 and 1000
        // gives 333, and this one value is passed as both sizes.
        int height = screenWidth / 3 * 1;
        bottomDialog = new ResizableBottomSheetDialog(this, height, height);
        bottomDialog.setContentView(R.layout.sheet_dialog_base_layout);
        bottomDialog.setContainerColor(R.id.root_view, R.color.transparent);
        bottomDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        bottomDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        bottomDialog.findViewById(R.id.tv_cancel).setOnClickListener((view) -> dismissDialog(view));
    }
}
