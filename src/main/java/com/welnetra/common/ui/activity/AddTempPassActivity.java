/*
 * Creates a lock password of the kind given by the ACTION_TYPE extra (0, 2, 4, 5 or 6) and shows
 * it on TemporaryPasswordActivity. initView reads the extras, wires the clicks and shows the
 * widgets for that type. The date pickers, wheel dialogs, time-slot callback and weekday boxes all
 * write into shared fields: beginTime, endTime, validSum, validTimeIndex and cycleDays. When the
 * complete button is pressed, onClick reads those fields and encodes the typed password through
 * SmartLockNative. Types 4, 5 and 6 then open the result screen directly, while types 0 and 2
 * first post the password through ApiClient2 and open it only on success.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.galsania.locklib.smartlock.SmartLockNative;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.dialog.TimeSelectDialog;
import app.dialog.WheelSelectDialog;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DateUtils;
import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 增加密码
 */
public class AddTempPassActivity extends BaseActivity implements TimeSelectDialog.TimeSelectListener {

    /**
     * Passed as the request tag to ApiClient2.addPassword.
     */
    public static final String TAG = AddTempPassActivity.class.getName();
    /**
     * Raw "intent_bean" extra, forwarded unchanged to addPassword.
     */
    public String intentBean;

    /**
     * Its listener is this activity, so a chosen time slot arrives in onTimeSelected.
     */
    public TimeSelectDialog timeSlotDialog;
    /**
     * Moment initView ran. It is the start time of a type 4 key and the "time" extra, and
     * onDatePicked compares endTime against it to tell whether an end date has been picked yet.
     */
    public long startTime;
    /**
     * Set only by onTimeSelected, so it stays null unless a slot was chosen; forwarded as
     * "time_str".
     */
    public String timeStr;
    /**
     * Epoch milliseconds, both starting at startTime. The date pickers or onTimeSelected overwrite
     * them, and types 0 and 2 send them as strings.
     */
    public long beginTime, endTime;

    /**
     * Allowed use count. For types 0 and 6 it starts at 1; in the type 0 label and in
     * onActivityResult the value 4 is shown as "unlimited".
     */
    public int validSum = 1;
    /**
     * Wheel index of the daily slot; onClick sends it plus one.
     */
    public int validTimeIndex;
    /**
     * Selected weekdays as index strings "0" to "6", where each value is the position of its box
     * in weekCheckBoxIds.
     */
    public List<String> cycleDays;
    /**
     * Starts at 7 to match the seven entries initData puts in cycleDays. It lets onWeekDayChecked
     * refuse to clear the last remaining day.
     */
    public int selectedDayCount = 7;
    /**
     * 密码动作类型（2为周期）
     */
    public int actionType;
    /**
     * When empty, onTimeSelected parses only times of day; otherwise the part before its first
     * space is used as the day.
     */
    public String startDate;

    /**
     * Order matters: a box's index here is the weekday value stored in cycleDays, starting with
     * Sunday as 0.
     */
    public int[] weekCheckBoxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday,
            R.id.cb_saturday};

    @Override
    public void initData() {
        // All seven days start selected, in step with selectedDayCount.
        cycleDays = new ArrayList<>(Arrays.asList(new String[]{"0", "1", "2", "3", "4", "5", "6"}));
        //默认选周日,1~6周
        //设置时间段
        timeSlotDialog = new TimeSelectDialog(this, "0");
        timeSlotDialog.setListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_temp_pass;
    }

    @Override
    public void initView() {
        intentBean = getIntent().getStringExtra("intent_bean");
        // A missing ACTION_TYPE falls back to 0, the plain time-range password.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        initNavBar();
        // The complete button, like the other registered views, is routed to onClick through this
        // activity.
        ViewFinder.setOnClick(R.id.tv_complete,this);
        for (int id : weekCheckBoxIds) {
            ViewFinder.getView(id).setOnClickListener(view -> onWeekDayClick(view));
        }

        // Must run after actionType is read, because every visibility choice depends on it.
        initViewsForType();
        startTime = System.currentTimeMillis();
        // Leaving begin and end equal to startTime is how onDatePicked detects that no end date
        // has been picked yet.
        beginTime = endTime = startTime;
    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.navBar);
        // Type 2 gets the cycle-password title; every other type gets the temporary-password
        // title.
        if (2 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back,null,getString(R.string.add_cycle_password));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.add_temporary_password));
        }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }

        // Request code 100 returns the count under "SUM", defaulting to 4, which is displayed as
        // unlimited.
        if (100 == requestCode && null != data) {
            validSum = data.getIntExtra("SUM", 4);
            if (4 == validSum) {
                ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(getString(R.string.unlimited));
            } else {
                ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(String.valueOf(validSum));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_complete) {
            // The user name is trimmed, but the password is not, so its raw length goes to
            // SmartLock_CRYPTkey.
            String user = ViewFinder.getText(R.id.et_user_name_input).toString().trim();
            String pass = ViewFinder.getText(R.id.et_pass_input).toString();
            int length = pass.length();
            if (InputValidator.isEmpty(pass)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            String temp = "";
            // Type 4 builds a limit key with mode 0 and a count of 1, starting at startTime, with
            // no end date and slot 0.
            if (4 == actionType) {
                temp = SmartLockNative.SmartLock_CRYPTkey_Limit(CommandBuilder.buildLimitKey(pass,0,1, DateUtils.format(startTime,"yyyy-MM-dd HH:mm:ss"),"",0));
            } else if (5 == actionType) {
                // This local copy shadows the startDate field and holds the label text, which
                // defaults to today's date.
                String startDate = ((EntryView) ViewFinder.getView(R.id.ev_start_date)).getRightText();
                if (TextUtils.isEmpty(startDate)) {
                    showToast(getString(R.string.start_date_tips));
                    return;
                }
                String endDate = ((EntryView) ViewFinder.getView(R.id.ev_end_date)).getRightText();
                if (TextUtils.isEmpty(endDate)) {
                    showToast(getString(R.string.end_date_tips));
                    return;
                }
                String validTime = ((EntryView) ViewFinder.getView(R.id.ev_valid_time)).getRightText();
                if (TextUtils.isEmpty(validTime)) {
                    showToast(getString(R.string.valid_time_tips));
                    return;
                }

                // The end date is checked again here because onDatePicked updates the fields even
                // when it rejects a pick.
                if (beginTime > endTime) {
                    showToast(getString(R.string.plan_time_tips));
                    return;
                }
                // Type 5 uses mode 2 with the two date labels. The wheel index is shifted by one,
                // so the first entry, the default, is sent as 1.
                temp = SmartLockNative.SmartLock_CRYPTkey_Limit(CommandBuilder.buildLimitKey(pass,2,0,startDate,endDate,validTimeIndex+1));
            }else if (6 == actionType){
                // Type 6 uses mode 1 with the chosen use count and no dates.
                temp = SmartLockNative.SmartLock_CRYPTkey_Limit(CommandBuilder.buildLimitKey(pass,1,validSum,"","",0));
            }else {
                // Types 0 and 2 encode with the password length and beginTime in milliseconds.
                temp = SmartLockNative.SmartLock_CRYPTkey(pass, length, beginTime);
            }

            //不足10位时前补0
            if (4!=actionType&&5!=actionType&&6!=actionType)//只有非限制使用密码才需要补位
            {
                int len = 10 - temp.length();
                for (int i = 0; i < len; i++)
                    temp = "0" + temp;
            }

            // Types 4, 5 and 6 go straight to the result screen, types 0 and 2 go through the
            // server first, and any other type stops after encoding.
            if (4 == actionType) {
                startResultActivity(temp,"","","","",user);
            } else if (5 == actionType) {
                startResultActivity(temp,String.valueOf(validSum),((EntryView) ViewFinder.getView(R.id.ev_start_date)).getRightText(),((EntryView) ViewFinder.getView(R.id.ev_end_date)).getRightText(),((EntryView) ViewFinder.getView(R.id.ev_valid_time)).getRightText(),user);
            }else if (6 == actionType){
                startResultActivity(temp,String.valueOf(validSum), "", "", "",user);
            }else if (0 == actionType) {
                // Type 0 sends no cycle, which is why onAddResult reads cycle only for type 2.
                submitPassword(temp, "", String.valueOf(beginTime), String.valueOf(endTime), null, user);
            }else if (2 == actionType){
                submitPassword(temp, "", String.valueOf(beginTime), String.valueOf(endTime), cycleDays, user);
            }

        } else if (id == R.id.ev_start_date) {
            ClickGuard.guard(this);
            showDatePicker(true);
        } else if (id == R.id.ev_end_date) {
            ClickGuard.guard(this);
            showDatePicker(false);
        } else if (id == R.id.ev_valid_time) {
            ClickGuard.guard(this);
            showValidDialog(1);
        }else if (id == R.id.ev_valid_sum){
            showValidDialog(0);
        }
    }

    /**
     * The click fires after the box has toggled, so isChecked is its new state.
     */
    private void onWeekDayClick(View view) {
        onWeekDayChecked(view.getId(), ((CheckBox) view).isChecked());
    }

    /**
     * Matches the box id to its index. Checking a box adds that index. Unchecking removes it only
     * if it is present, and if it is the last selected day the box is re-checked and nothing
     * changes. For example, with only "3" left, unchecking Wednesday leaves cycleDays as ["3"].
     */
    public void onWeekDayChecked(int id, boolean checked) {
        for (int i = 0; i < weekCheckBoxIds.length; i++) {
            if (weekCheckBoxIds[i] == id && checked) {
                selectedDayCount++;
                cycleDays.add(String.valueOf(i));
            } else if (weekCheckBoxIds[i] == id && !checked && cycleDays.contains(String.valueOf(i))) {
                if (1 == selectedDayCount) {
                    ViewFinder.setChecked(weekCheckBoxIds[i], true);
                    return;
                }
                selectedDayCount--;
                // Passes a String, so the entry is removed by value, not by position.
                cycleDays.remove(String.valueOf(i));
            }
        }
    }

    /**
     * Both callers pass an empty sum. The loading shown here is dismissed in onAddResult on both
     * outcomes.
     */
    public void submitPassword(String pass, String sum, String beginTime, String endTime, List<String> cycle, String user) {
        showLoading();
        ApiClient2.getInstance().addPassword(TAG, intentBean,
                pass, beginTime, endTime, cycle, actionType, sum, user,
                result -> requestAddPassword(pass, user, sum, cycle, result));
    }

    private void requestAddPassword(String pass, String user, String sum, List cycle, ApiResponse result) {
        // Lets ApiClient2 turn the raw response into a ResultStatus before onAddResult acts on it.
        ApiClient2.getInstance().parseResult(result, resultStatus -> onAddResult(pass, user, sum, cycle, resultStatus));
    }

    private void onAddResult(String pass, String user, String sum, List cycle,
                             ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            Intent intent = new Intent(this, TemporaryPasswordActivity.class);
            intent.putExtra("pwd", pass);
            intent.putExtra("time", startTime);
            intent.putExtra("time_str", timeStr);
            intent.putExtra("user", user);
            intent.putExtra("sum", sum);
            intent.putExtra("ACTION_TYPE", actionType);

            // Only type 2 carries a non-null cycle list; type 0 passes null, so calling toString
            // on it would throw.
            if (2 == actionType) { intent.putExtra("cycle", cycle.toString()); }

            startActivity(intent);
            // Finishing removes this screen, so going back from the result does not return to the
            // filled-in form.
            finish();
        } else {
            // On failure the form stays open with its inputs, so the user can retry.
            showToast(resultStatus.getMessage());
        }
    }

    public final void initViewsForType() {
        //按类型显示或隐藏控件
        if (actionType == 0) {
            // Type 0 shows the count row, but registers no click on it.
            ViewFinder.setVisible(R.id.ev_valid_sum, true);
            if (4 == validSum) {
                ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(getString(R.string.unlimited));
            } else {
                ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(String.valueOf(validSum));
            }
        } else if (2 == actionType) {
            // Type 2 shows the weekday row.
            ViewFinder.setVisible(R.id.ll_data, true);
        } else if (4 == actionType) {

        } else if (5 == actionType) {
            // Type 5 prefills both dates with today and the slot with the whole day, so onClick's
            // empty checks pass unless the labels are cleared.
            ViewFinder.setVisible(R.id.ev_start_date, true);
            ViewFinder.setVisible(R.id.ev_end_date, true);
            ViewFinder.setVisible(R.id.ev_valid_time, true);
            ((EntryView) ViewFinder.getView(R.id.ev_start_date)).setRightText(DateUtils.format(System.currentTimeMillis(),"yyyy-MM-dd"));
            ((EntryView) ViewFinder.getView(R.id.ev_end_date)).setRightText(DateUtils.format(System.currentTimeMillis(),"yyyy-MM-dd"));
            ((EntryView) ViewFinder.getView(R.id.ev_valid_time)).setRightText("00:00-24:00");
            ViewFinder.setOnClick(R.id.ev_start_date, this);
            ViewFinder.setOnClick(R.id.ev_end_date, this);
            ViewFinder.setOnClick(R.id.ev_valid_time, this);
            ViewFinder.setVisible(R.id.tv_password_tips,false);
        }else if (6 == actionType){
            ViewFinder.setVisible(R.id.tv_password_tips,false);
            // Type 6 shows the count with its unit and makes the row open the count wheel.
            ViewFinder.setVisible(R.id.ev_valid_sum, true);
            ViewFinder.setOnClick(R.id.ev_valid_sum, this);
            ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(String.valueOf(validSum)+getString(R.string.unit_times));
        }
    }

    /**
     * 0：使用次数，1：有效时段
     */
    public final void showValidDialog(int type) {
        // The type chooses the title, unit and wheel style: 0 is the use count and 1 is the daily
        // slot.
        WheelSelectDialog dialog = new WheelSelectDialog(this);
        dialog.setTitle((0==type) ? getString(R.string.valid_sum) : getString(R.string.valid_time_s));
        dialog.setUnit((0==type) ? getString(R.string.unit_times) : "");
        dialog.setWheelStyle((0==type) ? 14 : 15);
        dialog.setListener((index, content) -> onValidPicked(type, index, content));
        dialog.show();
    }

    private void onValidPicked(int type, int index, String content){
        if (type == 0) {
            // Integer.valueOf throws NumberFormatException if the wheel text is not a plain
            // integer.
            validSum = Integer.valueOf(content);
            ((EntryView) ViewFinder.getView(R.id.ev_valid_sum)).setRightText(validSum + getString(R.string.unit_times));
        } else {
            // Only the index is kept for the key; the text is just displayed.
            validTimeIndex = index;
            ((EntryView) ViewFinder.getView(R.id.ev_valid_time)).setRightText(content);
        }
    }

    /**
     * The picker has year, month and day only, so picked values carry no chosen time of day.
     */
    public final void showDatePicker(boolean startOrEnd) {
        new com.bigkoo.pickerview.TimePickerView.Builder(this, (date, v) -> onDatePicked(startOrEnd, date, v))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleBgColor(ContextCompat.getColor(this, R.color.default_colorPrimary))
                .gravity(Gravity.CENTER)
                .setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY)
                .build()
                .show();
    }

    /**
     * The field is assigned before validation, so a rejected pick still changes beginTime or
     * endTime; only the label keeps its old date.
     */
    private void onDatePicked(boolean startOrEnd, Date date, View v) {
        if (startOrEnd) {
            beginTime = date.getTime();
            // While endTime still equals startTime, no end date has been picked, so a start date
            // skips the range checks.
            if (startTime != endTime && beginTime > endTime) {
                showToast(getString(R.string.plan_time_tips));

            } else if (startTime != endTime && DateUtils.isRangeTooLong(beginTime, endTime)) {
                showToast(getString(R.string.plan_time_tips_2));
            } else {
                ((EntryView) ViewFinder.getView(R.id.ev_start_date)).setRightText(DateUtils.format(date.getTime(), "yyyy-MM-dd"));
            }
        } else {
            endTime = date.getTime();
            // The end branch always checks order and length against the current beginTime.
            if (beginTime > endTime) {
                showToast(getString(R.string.plan_time_tips));
            } else if (DateUtils.isRangeTooLong(beginTime, endTime)) {
                showToast(getString(R.string.plan_time_tips_2));
            } else {
                ((EntryView) ViewFinder.getView(R.id.ev_end_date)).setRightText(DateUtils.format(date.getTime(), "yyyy-MM-dd"));
            }
        }
    }

    /**
     * Each part is zero-padded to two digits, so 9 and 5 become "09:05". The text and the parsed
     * millis are written to timeStr, beginTime and endTime.
     */
    @Override
    public void onTimeSelected(String key, int hour1, int minute1, int hour2, int minute2) {
        String hourStr1;
        String minuteStr1;
        String hourStr2;
        String minuteStr2;
        if (TextUtils.isEmpty(startDate)) {
            if (hour1 < 10) {
                hourStr1 = "0" + hour1;
            } else {
                hourStr1 = String.valueOf(hour1);
            }
            if (minute1 < 10) {
                minuteStr1 = "0" + minute1;
            } else {
                minuteStr1 = String.valueOf(minute1);
            }
            if (hour2 < 10) {
                hourStr2 = "0" + hour2;
            } else {
                hourStr2 = String.valueOf(hour2);
            }
            if (minute2 < 10) {
                minuteStr2 = "0" + minute2;
            } else {
                minuteStr2 = String.valueOf(minute2);
            }

            timeStr = hourStr1 + ":" + minuteStr1 + " - " + hourStr2 + ":" + minuteStr2;
            String begin = hourStr1 + ":" + minuteStr1 + ":00";
            String end = hourStr2 + ":" + minuteStr2 + ":00";
            beginTime = DateUtils.parse(begin, "HH:mm:ss");
            endTime = DateUtils.parse(end, "HH:mm:ss");
        } else {
            // The day prefix must match the "yyyy年MM月dd日" pattern parsed below.
            String day = startDate.split(" ")[0];

            if (hour1 < 10) {
                hourStr1 = "0" + hour1;
            } else {
                hourStr1 = String.valueOf(hour1);
            }
            if (minute1 < 10) {
                minuteStr1 = "0" + minute1;
            } else {
                minuteStr1 = String.valueOf(minute1);
            }
            if (hour2 < 10) {
                hourStr2 = "0" + hour2;
            } else {
                hourStr2 = String.valueOf(hour2);
            }
            if (minute2 < 10) {
                minuteStr2 = "0" + minute2;
            } else {
                minuteStr2 = String.valueOf(minute2);
            }

            timeStr = day + " " + hourStr1 + ":" + minuteStr1 + " - " + hourStr2 + ":" + minuteStr2;
            String begin = day + " " + hourStr1 + ":" + minuteStr1 + ":00";
            String end = day + " " + hourStr2 + ":" + minuteStr2 + ":00";

            beginTime = DateUtils.parse(begin, "yyyy年MM月dd日 HH:mm:ss");
            endTime = DateUtils.parse(end, "yyyy年MM月dd日 HH:mm:ss");
        }

        // An equal start and end is rejected too. The fields keep the new values, but the label is
        // left unchanged.
        if (beginTime >= endTime) {
            showToast(getString(R.string.plan_time_tips));
        } else {
            ((EntryView) ViewFinder.getView(R.id.ev_empower_time)).setRightText(timeStr);
        }
    }

    /**
     *
     * @param temp 密码
     * @param perTime 限制次数
     * @param Begin 限制开始时间
     * @param End 限制结束时间
     * @param PerTime 每天有效时段
     * @param user 用户名
     */
    public final void startResultActivity(String temp,String perTime,String Begin,String End,String PerTime,String user){
        // Packs the encoded key and its limits for the result screen, then finishes so this form
        // is not kept on the back stack.
        Intent intent = new Intent(AddTempPassActivity.this, TemporaryPasswordActivity.class);
        intent.putExtra("pwd", temp);
        intent.putExtra("time", startTime);
        intent.putExtra("time_str", timeStr);
        intent.putExtra("user", user);
        intent.putExtra("sum", perTime);
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("BEGIN_TIME", Begin);
        intent.putExtra("END_TIME", End);//有次数，开始结束时间限制
        intent.putExtra("PER_TIME", PerTime);//每天几点到几点
        startActivity(intent);
        finish();
    }
}
