/*
 * Builds a temporary door-lock password from the user's input and a chosen start time, then sends
 * it to the server for the current device. The password is passed through the native lock library
 * together with the start time in seconds, left-padded with zeros to ten characters, and
 * submitted. When the server reports success, a result screen receives the password, a ten-minute
 * time range, the user name and action type 3; otherwise the server message is shown.
 * empowerTimeMillis is shared state: initView sets it to now, the picker overwrites it, and both
 * the request and the range text read it. The device comes from the intent and is replaced when
 * the settings screen returns a result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.galsania.locklib.smartlock.SmartLockNative;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePickerView.Type;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntelligentDoorLockDetailsActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * initData reads this field and navBar, and initView assigns both of them.
     */
    public DeviceBean cameraBean;

    /**
     * Start time in epoch milliseconds. Zero blocks submission in onClick.
     */
    public long empowerTimeMillis;
    public String empowerTimeText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_intelligent_door_lock_details;
    }

    /**
     * Sends the time as whole seconds: 90,500 ms becomes "90". onClick passes empowerTimeMillis
     * here. The loading indicator shown at this point is dismissed in onTemporaryPasswordResult.
     */
    public void createTemporaryPassword(String pass, final long endTime, String user) {
        String endTimeStamp = String.valueOf(endTime / 1000);

        showLoading();
        ApiClient2.getInstance().createTempPassword("IntelligentDoorLockDetailsActivity", cameraBean.getCameraId(), pass, endTimeStamp, user, (ApiResponse response) -> requestTemporaryPassword(pass, user, response));
    }

    /**
     * Carries pass and user through parsing so the result step can forward them to the next
     * screen.
     */
    private void requestTemporaryPassword(String pass, String user, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, (ResultCodes.ResultStatus result) -> onTemporaryPasswordResult(pass, user, result));
    }

    private void onTemporaryPasswordResult(String pass, String user, ResultCodes.ResultStatus result) {
        // Dismissed first so the indicator clears on both success and failure.
        dismissLoading();
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            Intent intent = new Intent(IntelligentDoorLockDetailsActivity.this, TemporaryPasswordActivity.class);
            intent.putExtra("pwd", pass);
            intent.putExtra("time_str", getTimeRangeText());
            intent.putExtra("user", user);
            intent.putExtra("ACTION_TYPE", 3);
            startActivity(intent);

        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * A start of 14:07:35 gives "14:07:00 — 14:17:00". It is prefixed by the start's day, whose
     * pattern already ends with a space, and then two more spaces.
     */
    public final String getTimeRangeText() {
        String start = formatTime(empowerTimeMillis);
        String end = formatTime(empowerTimeMillis + 10 * 60 * 1000);

        String day = new SimpleDateFormat("yyyy-MM-dd ").format(new Date(empowerTimeMillis));
        return day + "  " + start + " — " + end;
    }

    /**
     * The seconds are always written as a literal 00, and the default time zone is used.
     */
    public final String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:00").format(new Date(millis));
    }

    public final void initNavBar(String title) {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.lock_icon_setup2, title);
        navBar.setOnNavBarClick((CommonNavBar.NavAction action) -> onNavBarClick(action));
    }

    /**
     * The right action opens settings with request code 100, which onActivityResult matches to
     * update the device and title.
     */
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, DoorLockSettingsActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled settings screen keeps the current device.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 100) {
            cameraBean = (DeviceBean) data.getSerializableExtra("intent_bean");
            navBar.setTitle(cameraBean.getCameraName());
        }
    }

    /**
     * The user name is trimmed but the password is not. The length passed to the native call is
     * taken from the raw password, before it is transformed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_complete) {
            String user = viewHelper.getText(R.id.et_user_name_input).toString().trim();
            String pwd = viewHelper.getText(R.id.et_pass_input).toString();
            int length = pwd.length();

            if (InputValidator.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }

            // Checked only after the password check, so an empty password is reported first.
            if (empowerTimeMillis == 0) {
                ToastUtils.show("请先选择起始时间");
                return;
            }

            long timeStamp = empowerTimeMillis / 1000;

            SmartLockNative smartLockNative = new SmartLockNative();
            pwd = smartLockNative.SmartLock_CRYPTkey(pwd, length, timeStamp);

            // Left-pads to ten characters: "123456" gives addSize 4 and becomes "0000123456". A
            // result of ten or more characters is left unchanged.
            int addSize = 10 - pwd.length();
            for (int i = 0; i < addSize; i++) {
                pwd = "0" + pwd;
            }

            createTemporaryPassword(pwd, empowerTimeMillis, user);
        } else if (id == R.id.ev_empower_time) {
            showTimePicker();
        }
    }

    /**
     * Picks year, month, day, hour and minute. A selection updates the entry text and
     * empowerTimeMillis together.
     */
    public final void showTimePicker() {
        new TimePickerView.Builder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                empowerTimeText = formatDateTimeChinese(date);
                EntryView evEmpowerTime = viewHelper.getView(R.id.ev_empower_time);
                evEmpowerTime.setRightText(empowerTimeText);

                empowerTimeMillis = date.getTime();
            }
        }).setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK).setType(Type.YEAR_MONTH_DAY_HOUR_MIN).build().show();
    }

    public final String formatDateTimeChinese(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return formatter.format(date);
    }

    @Override
    public void initData() {
        navBar.setTitle(cameraBean.getCameraName());
    }

    /**
     * The device is read from the "intent_string" extra. The default time is displayed with
     * seconds as 00, while empowerTimeMillis keeps the real seconds, so 14:07:35 shows as
     * 14:07:00.
     */
    @Override
    public void initView() {
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        initNavBar(cameraBean.getCameraName());


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        ((EntryView) viewHelper.getView(R.id.ev_empower_time)).setRightText(sdf.format(System.currentTimeMillis()));
        empowerTimeMillis = System.currentTimeMillis();

        viewHelper.setOnClickListener(R.id.ev_empower_time, this);
        viewHelper.setOnClickListener(R.id.tv_complete, this);
    }

}
