/*
 * Lets the user pick a time of day and the weekdays it repeats on, then returns the choice as an
 * activity result. The repeat switch and the seven day checkboxes are kept in step through
 * dayCount, the number of checked days while repeat is on, and repeatDays, which holds the checked
 * indices while the switch is off. The time picker callback rewrites time. The Save action reads
 * the switch and checkboxes to build the result intent that AddTimeTaskActivity reads under
 * request code 1000.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.dialog.TimePickerDialog;

import java.util.ArrayList;

/**
 * 选择重复日期
 */
public class AddTimeActivity extends BaseActivity implements EntryView.EntryListener, TimePickerDialog.TimeSelectCallback {
    /**
     * Checkbox ids in day order; a box's index in this array is the value reported for that day,
     * so reordering it changes the saved day numbers.
     */
    public final int[] dayCheckBoxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday
            , R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    /**
     * Returned as is if the picker is never used; onTimeSelected overwrites it.
     */
    public String time = "08:00";
    /**
     * Starts at 7, the count onRepeatSwitchClick sets when every box is checked; updateRepeatState
     * compares it against 7 and 0.
     */
    public int dayCount = 7;
    // 关闭重复时记录已选日期的下标，重新打开时恢复
    public StringBuilder repeatDays = new StringBuilder();

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_time;
    }

    @Override
    public void releaseData() {
    }

    public final void initNavBar() {
        CommonNavBar barView = viewFinder.getView(R.id.CommonNavBar);
        barView.setWhiteIcon(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.add_time));
        barView.setOnNavBarClick(navAction -> handleNavClick(navAction));
    }

    private void handleNavClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_TEXT) {
            // Days are only collected while repeat is on, so with the switch off the list stays
            // empty and the save is refused by the toast below. For example, checking the second
            // and fourth boxes gives ["1", "3"].
            boolean repeat = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
            ArrayList<String> selectedDays = new ArrayList<>();
            if (repeat) {
                for (int i = 0; i < dayCheckBoxIds.length; i++) {
                    if (((CheckBox) viewFinder.getView(dayCheckBoxIds[i])).isChecked()) {
                        selectedDays.add(String.valueOf(i));
                    }
                }
            }
            if (selectedDays.size() == 0) {
                showToast("请选择重复时间");
            } else {
                returnResult(selectedDays, repeat);
            }
        }
    }

    /**
     * Result extras are the day index strings, the HH:mm time and the repeat flag; the key names
     * must match those read in AddTimeTaskActivity.onActivityResult.
     */
    public final void returnResult(ArrayList<String> selectedDays, boolean isRepeat) {
        Intent intent = new Intent(AddTimeActivity.this, AddTimeTaskActivity.class);
        intent.putStringArrayListExtra("timeList", selectedDays);
        intent.putExtra("time", time);
        intent.putExtra("isRepeat", isRepeat);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        if (view.getId() == R.id.ev_repeat) {
            ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(isChecked);
        }
    }

    private void onDayCheckClick(View v) {
        CheckBox cb = (CheckBox) v;
        updateRepeatState(cb, cb.isChecked());
    }

    private void onRepeatSwitchClick(View view) {
        if (((Switch) view).isChecked()) {
            dayCount = 7;
            // No saved selection, either on first use or because nothing was checked when repeat
            // was turned off, selects all seven days.
            if (repeatDays.toString().length() == 0) {
                for (int id : dayCheckBoxIds) {
                    ((CheckBox) viewFinder.getView(id)).setChecked(true);
                }
            } else {
                // split drops the trailing empty piece, so "1,3," gives ["1", "3"] and dayCount
                // becomes 2.
                String[] savedDays = repeatDays.toString().split(",");
                dayCount = savedDays.length;
                for (int i = 0; i < savedDays.length; i++) {
                    ((CheckBox) viewFinder.getView(dayCheckBoxIds[Integer.valueOf(savedDays[i]).intValue()])).setChecked(true);
                }
            }
        } else {
            // Turning repeat off first records each checked index as "i," in repeatDays and then
            // clears every box, so the same selection can be restored on the next switch-on.
            dayCount = 0;
            repeatDays.setLength(0);
            for (int i = 0; i < dayCheckBoxIds.length; i++) {
                CheckBox checkBox = viewFinder.getView(dayCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    repeatDays.append(i);
                    repeatDays.append(",");
                }
            }
            for (int checkBoxId : dayCheckBoxIds) {
                ((CheckBox) viewFinder.getView(checkBoxId)).setChecked(false);
            }
        }
    }

    /**
     * Keeps dayCount equal to the number of checked days while repeat is on, and turns the switch
     * off when the count reaches 0. With repeat off, a newly checked box is unchecked again and
     * the user is told to enable repeat first.
     */
    public void updateRepeatState(CompoundButton buttonView, boolean isChecked) {
        if (((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked()) {
            if (isChecked) {
                dayCount++;
            } else {
                dayCount--;
            }
            if (7 == dayCount) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
            } else if (dayCount == 0) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
            }
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    public final void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(this, "0");
        dialog.show();
        dialog.setCallback(this);
    }

    @Override
    public void onTimeSelected(String type, int hour, int minute) {
        // Zero-pads both fields to two digits and shows the result on the time row; for example,
        // hour 7 and minute 5 become "07:05".
        String hourStr = "";
        if (hour < 10)
            hourStr = "0" + hour;
        else
            hourStr = hour + "";

        String minuteStr = "";
        if (minute < 10)
            minuteStr = "0" + minute;
        else
            minuteStr = minute + "";

        this.time = hourStr + ":" + minuteStr;
        ((EntryView) viewFinder.getView(R.id.ev_time)).setRightText(this.time);
    }

    @Override
    public void initView() {
        initNavBar();
        viewFinder.getView(R.id.ev_time).setOnClickListener(this);
        // Click listeners are not fired by the setChecked calls in onRepeatSwitchClick, so
        // restoring or clearing the boxes there does not change dayCount.
        for (int cbId : dayCheckBoxIds) {
            viewFinder.getView(cbId).setOnClickListener(view -> onDayCheckClick(view));
        }
        viewFinder.setOnClickListener(R.id.ev_repeat, view -> onRepeatSwitchClick(view));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_time) {
            showTimePicker();
        }
    }
}
