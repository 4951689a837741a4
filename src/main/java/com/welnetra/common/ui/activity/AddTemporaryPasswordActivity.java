/*
 * Creates a single temporary password tied to a chosen start time. The picker sets selectedMillis
 * and the shown text; onClick then encodes the typed password with that time in seconds, pads it
 * to 10 characters and posts it through ApiClient2. On success it opens TemporaryPasswordActivity
 * with a ten-minute window text built from selectedMillis.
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
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 增加密码
 */
public class AddTemporaryPasswordActivity extends BaseActivity {

    public static final String TAG = AddTemporaryPasswordActivity.class.getName();
    /**
     * displayTime is the text shown on the time row; intentBean is forwarded to
     * addTemporaryPassword.
     */
    public String intentBean,displayTime;
    /**
     * Starts at the current time and is replaced by each picker selection.
     */
    public long selectedMillis;

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_temporary_password;
    }

    @Override
    public void initView() {
        intentBean = getIntent().getStringExtra("intent_bean");
        initNavBar();
        // The literal ":00" shows zero seconds, while selectedMillis keeps the real seconds.
        displayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(System.currentTimeMillis());
        ((EntryView) ViewFinder.getView(R.id.ev_empower_time)).setRightText(displayTime);
        selectedMillis = System.currentTimeMillis();
        ViewFinder.setOnClick(R.id.ev_empower_time, this);
        ViewFinder.setOnClick(R.id.tv_complete, this);
    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,null,getString(R.string.add_temporary_password));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {
            onRightTextClick();
        }
    }

    public final void onRightTextClick() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_complete) {
            String user = ViewFinder.getText(R.id.et_user_name_input).toString().trim();
            String pass = ViewFinder.getText(R.id.et_pass_input).toString();
            int length = pass.length();
            if (InputValidator.isEmpty(pass)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }

            // Only catches an unset time, since initView already fills selectedMillis.
            if (selectedMillis==0) {
                ToastUtils.show("请先选择起始时间");
                return;
            }
            // Converts to whole seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000.
            long time = selectedMillis / 1000;
            Logger.i(TAG,"time: "+time);
            String temp = SmartLockNative.SmartLock_CRYPTkey(pass, length, time);

            //不足10位时前补0
            int len = 10 - temp.length();
            // Left-pads with zeros to 10 characters; longer results are left unchanged.
            for (int i = 0; i < len; i++)
                temp = "0" + temp;

            submitPassword(temp, selectedMillis, user);
        } else if (id == R.id.ev_empower_time) {
            ClickGuard.guard(this);
            showDateTimePicker();
        }
    }

    public void submitPassword( String pass, long time, String user) {
        showLoading();
        // The server gets the same seconds value that the key was encoded with.
        ApiClient2.getInstance().addTemporaryPassword(TAG, intentBean,
                pass, String.valueOf(time/1000), user,
                result -> requestAddPassword(pass, user, result));
    }

    private void requestAddPassword(String pass, String user, ApiResponse result) {
        ApiClient2.getInstance().parseResult(result,resultStatus -> navigateToResult(pass,user,resultStatus));
    }

    private void navigateToResult(String pass, String user, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if(resultStatus == ResultCodes.ResultStatus.SUCCESS){
            // ACTION_TYPE 3 marks this kind of password for the result screen.
            startActivity(new Intent(this, TemporaryPasswordActivity.class)
                    .putExtra("pwd", pass)
                    .putExtra("time_str",buildTimeRangeText())
                    .putExtra("user", user)
                    .putExtra("ACTION_TYPE",3)
            );
            finish();
        }else{
            showToast(resultStatus.getMessage());
        }
    }

    public final String buildTimeRangeText() {
        // The compound assignment adds 600,000 ms to selectedMillis itself. The date and first
        // time use the old value and the second time uses the new one, so 14:20 gives "14:20:00 —
        // 14:30:00", and each further call shifts the window forward.
        return new SimpleDateFormat("yyyy-MM-dd ").format(new Date(selectedMillis)) + "  " +formatTime(selectedMillis) + " — " + formatTime(selectedMillis += 10*60*1000);
    }

    public final String formatTime(long millis){
        return new SimpleDateFormat("HH:mm:00").format(new Date(millis));
    }

    public final String formatDateTime(Date date){
        // Same pattern as the date part that AddTempPassActivity.onTimeSelected parses.
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);
    }

    public final void showDateTimePicker() {
        //时间选择器
        new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                displayTime = formatDateTime(date);
                ((EntryView)ViewFinder.getView(R.id.ev_empower_time)).setRightText(displayTime);
                // Stored after the label changes, so later clicks encode and submit this picked
                // moment.
                selectedMillis = date.getTime();
            }
        })
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .build()
                .show();
    }

}
