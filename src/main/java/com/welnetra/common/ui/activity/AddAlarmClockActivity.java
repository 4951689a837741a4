/*
 * Lets the user set an alarm time and the weekdays it repeats on. The time comes from
 * TimePickerDialog and is shown as HH:mm. The repeat switch and seven weekday checkboxes are kept
 * in step by two callbacks. Turning the switch off saves the checked days as indexes in repeatDays
 * and unchecks all of them. Turning it back on restores those days, or checks all seven if none
 * were saved. While the switch is on, checkedDayCount follows the checkboxes: reaching seven turns
 * the switch on, and reaching zero turns it off. While it is off, checking a day after a
 * switch-off is undone with a tip.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.adapter.WeekAdapter;
import app.dialog.TimePickerDialog;
import app.device.model.DeviceBean;

public class AddAlarmClockActivity extends BaseActivity implements WeekAdapter.WeekSelectListener, CompoundButton.OnCheckedChangeListener, EntryView.EntryListener, TimePickerDialog.TimeSelectCallback {

    public CommonNavBar navBar;

    /**
     * This is the shown time in HH:mm form. It stays 00:00 until a time is picked.
     */
    public String time = "00:00";
    public DeviceBean alarmClock;
    public int checkedDayCount;
    /**
     * Holds the indexes of the saved days, each followed by a comma, for example 1,3, for Monday
     * and Wednesday.
     */
    public StringBuilder repeatDays;
    public boolean repeatSwitchSet ;
    /**
     * The order matters: index 0 is Sunday through 6 for Saturday, and these are the indexes
     * stored in repeatDays.
     */
    public int[] weekDayCheckBoxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday,
            R.id.cb_friday,R.id.cb_saturday};
    // 重复开关关闭后勾选日期时提示
    public boolean updatingDays;

    @Override
    public void initParams() {
        super.initParams();
        repeatDays = new StringBuilder();
        alarmClock = (DeviceBean) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    public void onSwitchChanged(View v, boolean isChecked) {
        ((EntryView) v).setSwitchIsOpen(isChecked);
        // Set to false before the boxes are unchecked, so those programmatic changes do not
        // trigger the tip. checkedDayCount is reset to 0 afterwards, whatever the callbacks
        // counted.
        updatingDays = false;
        if (!isChecked) {
            // Each switch-off replaces the saved days with the days checked right now.
            repeatDays.setLength(0);
            for (int i = 0; i < weekDayCheckBoxIds.length; i++) {
                if(((CheckBox) viewFinder.getView(weekDayCheckBoxIds[i])).isChecked()){
                    repeatDays.append(i);
                    repeatDays.append(",");
                }
            }
            for(int checkBoxId:weekDayCheckBoxIds){
                ((CheckBox) viewFinder.getView(checkBoxId)).setChecked(false);
            }
            checkedDayCount = 0;
            // From here on, any day the user checks while the switch is off is undone with a tip.
            updatingDays = true;
        }else {
            // Nothing saved, either on first use or because no day was checked at switch-off,
            // means every day is checked.
            if (repeatDays.toString().length() == 0) {
                for(int checkBoxId:weekDayCheckBoxIds){
                    ((CheckBox) viewFinder.getView(checkBoxId)).setChecked(true);
                }
            } else {
                // split drops the trailing empty piece, so 1,3, gives the indexes 1 and 3, which
                // map to the Monday and Wednesday boxes.
                String[] days = repeatDays.toString().split(",");
                for (int i = 0; i < days.length; i++) {
                    ((CheckBox) viewFinder.getView(weekDayCheckBoxIds[Integer.valueOf(days[i])])).setChecked(true);
                }

            }
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The count changes only while the repeat switch reads as on. While it is off, the count
        // is left alone.
        if(((EntryView) viewFinder.getView(R.id.ev_add_repeat)).isChecked()){
            if (isChecked) {
                checkedDayCount++;
            } else {
                checkedDayCount--;
            }
            // Seven checked days turn the switch on. When the count drops to zero, the switch
            // turns off only if repeatSwitchSet is false.
            if (7 == checkedDayCount) {
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (checkedDayCount == 0 && !repeatSwitchSet) {
                repeatSwitchSet = false;
                ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        }else {
            // Before any switch-off, updatingDays is false, so boxes checked while the switch is
            // off are accepted without a tip.
            if(updatingDays){
                buttonView.setChecked(false);
                showToast(getString(R.string.open_repeat_tips));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_alarm_clock;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        viewFinder.setOnClickListener(R.id.ev_add_time, this);
        ((EntryView) viewFinder.getView(R.id.ev_add_repeat)).setListener(this);

        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.alarm_clock));
        navBar.setOnNavBarClick(this::handleNavBarClick);

        for (int checkBoxId : weekDayCheckBoxIds) {
            ((CheckBox) viewFinder.getView(checkBoxId)).setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {

        // Hours and minutes below 10 get a leading zero. For example, 7 and 5 give 07:05, and 14
        // and 30 give 14:30. The tag is ignored.
        if (hour < 10) {
            time = "0" + hour;
        } else {
            time = hour + "";
        }
        if (minute < 10) {
            time = time + ":" + "0" + minute;
        } else {
            time = time + ":" + minute;
        }
        ((EntryView) viewFinder.getView(R.id.ev_add_time)).setRightText(time);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_add_time) {
            // The dialog is created with the tag 0. onTimeSelected receives the result but does
            // not read the tag.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,"0");
            timePickerDialog.show();
            timePickerDialog.setCallback(this);
        }
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
