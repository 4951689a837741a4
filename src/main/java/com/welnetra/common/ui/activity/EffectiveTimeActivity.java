/*
 * Edits a time window for a linkage rule: a whole-day switch, start and end times picked in a
 * dialog, and a repeat switch with seven weekday checkboxes. readIntentExtras copies the previous
 * settings into fields, and initView applies them to the switches, time entries and checkboxes, so
 * it relies on those fields being filled first. Clicks update timeEnabled, repeatEnabled,
 * weekCount and selectedWeeks, and onTimeSelected writes the picked time into startTime or endTime
 * depending on isStartPicking. Saving validates these values and returns them to the caller in a
 * result intent with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.dialog.TimePickerDialog;

import java.util.ArrayList;

public class EffectiveTimeActivity extends BaseActivity implements TimePickerDialog.TimeSelectCallback {

    /**
     * Mirrors the whole-day switch; while it is true, the start and end entries ignore clicks and
     * onSaveClick skips the time checks.
     */
    public boolean timeEnabled;
    /**
     * Set from the repeat switch on each toggle and read again in onSaveClick before it is
     * returned.
     */
    public boolean repeatEnabled;

    /**
     * 是否是开始时间选择，默认情况下是结束时间选择
     */
    public Boolean isStartPicking = false;
    /**
     * 设置开始时间
     */
    public String startTime;
    /**
     * 设置结束时间
     */
    public String endTime;
    public String timeText;
    /**
     * 是否是全天
     */
    public String wholeDay;
    /**
     * "1" turns the repeat switch on, "0" turns it off and unchecks every weekday, and any other
     * value leaves the layout defaults.
     */
    public String repeatFlag;

    /**
     * The array index is the weekday number used throughout: 0 is Sunday and 6 is Saturday,
     * matching the indices in dateString and in the returned list.
     */
    public final int[] weekCheckBoxIds={
            R.id.cb_sunday,
            R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday,
            R.id.cb_friday, R.id.cb_saturday
            };
    /**
     * Number of checked weekdays while repeat is on; recounted from the checkboxes at the end of
     * initView and when repeat is re-enabled, and moved by one on each checkbox click.
     */
    public int weekCount=7;
    //选中的星期索引，以逗号分隔
    public StringBuilder selectedWeeks=new StringBuilder();
    /**
     * A bracketed list of weekday indices such as "[1,2,3]".
     */
    public String dateString;

    @Override
    public int getLayoutId() {
        return R.layout.activity_effective_time;
    }

    @Override
    public void initView() {
        initNavBar();
        viewFinder.getView(R.id.ev_start).setOnClickListener(this);
        viewFinder.getView(R.id.ev_end).setOnClickListener(this);
        viewFinder.setClickListener(R.id.switch_view, this);
        // The whole-day flag wins, so when it is "1" the stored times are not shown; times are
        // displayed when the flag is "0" or, with no flag, when both times are present.
        if (!TextUtils.isEmpty(wholeDay) && wholeDay.equals("1")) {
            ((Switch) viewFinder.getView(R.id.switch_view)).setChecked(true);
        } else if ((!TextUtils.isEmpty(wholeDay) && wholeDay.equals("0")) || (!TextUtils.isEmpty(this.startTime) && !TextUtils.isEmpty(this.endTime))) {
            ((Switch) viewFinder.getView(R.id.switch_view)).setChecked(false);
            ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText(this.startTime);
            ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText(this.endTime);
        }
        // The switch is checked rather than wholeDay, so the layout's default state also counts.
        if (((Switch) viewFinder.getView(R.id.switch_view)).isChecked()) {
            resetTimeFields();
            timeEnabled = true;
        }
        if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("1")) {         //重复
            ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
        } else if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("0")) {  //不重复
            ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                ((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).setChecked(false);
            }
        }

        // Example "[0,6]": the brackets are cut off, "0,6" splits into "0" and "6", all boxes are
        // cleared, and then Sunday and Saturday are checked. Each entry must be an integer from 0
        // to 6, or valueOf or the array lookup throws.
        if (!android.text.TextUtils.isEmpty(dateString)) {
            //[1,2,3]
            String daysText = dateString.substring(1, dateString.length() - 1);
            String[] days = daysText.split(",");
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                ((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).setChecked(false);
            }
            for (int m = 0; m < days.length; m++) {
                if (!android.text.TextUtils.isEmpty(days[m].trim())) {
                    ((CheckBox) viewFinder.getView(weekCheckBoxIds[Integer.valueOf(days[m].trim())])).setChecked(true);
                }
            }

        }
        for (int id : weekCheckBoxIds) {
            // A click listener runs after the checkbox has already toggled, so isChecked gives the
            // new state.
            viewFinder.getView(id).setOnClickListener(this::onWeekCheckChanged);
        }
        // Starts the per-click counting from the state just restored.
        weekCount=countCheckedWeeks();

        // A click listener rather than a checked-change listener, so setChecked calls made in code
        // do not run onRepeatSwitchChanged.
        viewFinder.setClickListener(R.id.ev_repeat,this::onRepeatSwitchChanged);


    }

    private void onWeekCheckChanged(View v){
        CheckBox checkBox=(CheckBox)v;
        updateRepeatCount(checkBox,checkBox.isChecked());
    }

    private int countCheckedWeeks(){
        int count=0;
        for (int id : weekCheckBoxIds) {
            if (((CheckBox) viewFinder.getView(id)).isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void onRepeatSwitchChanged(View v){
        // The switch has already toggled by the time the click arrives.
        repeatEnabled = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();


        Switch repeatSwitch=(Switch)v;
        boolean checked=repeatSwitch.isChecked();
        // Turning repeat off records the checked indices in selectedWeeks before clearing the
        // boxes; for example, Monday and Wednesday give "1,3,".
        if(!checked){
            weekCount=0;
            selectedWeeks.setLength(0);
            for(int i=0;i<weekCheckBoxIds.length;i++){
                if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                    selectedWeeks.append(i).append(",");
                }
            }

            for (int id : weekCheckBoxIds) {
               ((CheckBox) viewFinder.getView(id)).setChecked(false);

            }


        }else{
            weekCount=7;
            // When nothing was recorded, all seven days are checked.
            if(selectedWeeks.toString().length()==0){
                for (int id : weekCheckBoxIds) {
                    ((CheckBox) viewFinder.getView(id)).setChecked(true);
                }
            }else{
                // split drops the trailing empty entry, so "1,3," gives "1" and "3", and Monday
                // and Wednesday are checked again.
                String[] keptDays = selectedWeeks.toString().split(",");
                for (int m = 0; m < keptDays.length; m++) {

                    ((CheckBox) viewFinder.getView(weekCheckBoxIds[Integer.valueOf(keptDays[m])])).setChecked(true);
                }
            }
            // The recount replaces the provisional 7 with the real number of checked days.
            weekCount=countCheckedWeeks();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void readIntentExtras() {
        // The base handling runs first; these extras must be in place before initView reads them.
        super.readIntentExtras();
        this.wholeDay = getIntent().getStringExtra("whole");
        this.repeatFlag = getIntent().getStringExtra("repeat");
        this.startTime = getIntent().getStringExtra("startTime");
        this.endTime = getIntent().getStringExtra("endTime");
        this.dateString = getIntent().getStringExtra("date");


    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            this.finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            onSaveClick();
        }
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.effective_time_period));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }


    @Override
    public void onTimeSelected(String type, int hour, int minute) {

        // Both parts are zero-padded to HH:mm, so hour 7 and minute 5 give "07:05" while 14:30
        // stays "14:30"; the fixed width lets onSaveClick order times by string comparison.
        if (hour < 10) {
            if (minute < 10)
                this.timeText = "0" + hour + ":" + "0" + minute;
            else
                this.timeText = "0" + hour + ":" + minute;
        } else {
            if (minute < 10)
                this.timeText = hour + ":" + "0" + minute;
            else
                this.timeText = hour + ":" + minute;
        }
        // isStartPicking is set by onClick just before the dialog opens and decides which entry
        // and field receive the time.
        if (isStartPicking) {
            ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText(this.timeText);
            this.startTime = timeText;
        } else {
            ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText(this.timeText);
            this.endTime = timeText;
        }
    }


    /**
     * Called from onWeekCheckChanged with the box's new state.
     */
    public void updateRepeatCount(CompoundButton view, boolean isCheck) {
        if (((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked()) {
            if (isCheck) {
                weekCount++;
            } else {
                weekCount--;
            }

            // Reaching 7 turns the switch on, which it already is here; reaching 0 turns it off
            // through setChecked, which does not fire the click listener, so selectedWeeks is not
            // updated.
            if (7 == weekCount) {
                //重复点击为全选时，打开重复开关
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(true);
            } else if (weekCount == 0) {
                ((Switch) viewFinder.getView(R.id.ev_repeat)).setChecked(false);
            }
        } else {
            // With repeat off the tick is undone and a hint is shown, so weekdays can only be
            // chosen while repeat is on.
            view.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }

    }


    public final void onSaveClick() {

        repeatEnabled = ((Switch) viewFinder.getView(R.id.ev_repeat)).isChecked();
        ArrayList<String> dateList = new ArrayList<>();

        // Only checked indices are returned, as strings; for example, Sunday and Friday give
        // ["0","5"].
        if (repeatEnabled) {
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                if (((CheckBox) viewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                    dateList.add(String.valueOf(i));
                }
            }
        }

        // Repeat switched on with no weekday ticked is rejected before any time check.
        if (repeatEnabled && dateList.size() == 0) {

            showToast("请选择重复时间");
            return;
        }

        // The start and end checks apply only when whole day is off.
        if (!timeEnabled && TextUtils.isEmpty(this.startTime)) {        //非全天时

            showToast("请选择开始时间");
            return;
        }
        if (!timeEnabled && TextUtils.isEmpty(this.endTime)) {

            showToast("请选择结束时间");
            return;
        }
        // Both checks need both times to be set; equal times are rejected before the order is
        // compared.
        if (this.endTime != null && this.startTime != null) {
            if (!timeEnabled && this.endTime.equals(this.startTime)) {
                showToast("开始和结束时间重复，请重新设定!");
                return;
            }
            // This compares the zero-padded "HH:mm" texts, e.g. 22:00 to 06:00 is rejected, so a
            // window cannot span midnight.
            if (!timeEnabled && this.endTime.compareTo(this.startTime) < 0) {
                showToast("结束时间不能小于开始时间，请重新设定!");
                return;
            }

        }
        returnResult(dateList);


    }

    public final void returnResult(ArrayList<String> dateList) {
        // The intent only carries the result extras back to the caller through setResult and is
        // never started.
        Intent intent = new Intent(EffectiveTimeActivity.this, IntelligentLinkageActivity.class);
        intent.putStringArrayListExtra("timeList", dateList);
        intent.putExtra("startTime", this.startTime);
        intent.putExtra("endTime", this.endTime);
        // isRepeat carries the repeat switch and isCheck the whole-day state; startTime and
        // endTime are sent even when whole day is on.
        intent.putExtra("isRepeat", repeatEnabled);
        intent.putExtra("isCheck", timeEnabled);
        setResult(RESULT_OK, intent);
        this.finish();
    }


    public final void showStartTimePicker() {
        // Both pickers open the same dialog with the same argument; which field gets the result
        // depends only on isStartPicking.
        TimePickerDialog timePickerDialog = new TimePickerDialog(EffectiveTimeActivity.this, "0");
        timePickerDialog.show();
        timePickerDialog.setCallback(this);
    }

    public final void showEndTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(EffectiveTimeActivity.this, "0");
        timePickerDialog.show();
        timePickerDialog.setCallback(this);
    }


    /**
     * Only the displayed texts are blanked and the labels recolored; startTime and endTime keep
     * their values.
     */
    public final void resetTimeFields() {
        ((EntryView) viewFinder.getView(R.id.ev_start)).setRightText("");
        ((EntryView) viewFinder.getView(R.id.ev_end)).setRightText("");
        EntryView startView = viewFinder.getView(R.id.ev_start);
        startView.setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
        ((EntryView) viewFinder.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ev_start) {   //开始时间
            // The time entries do nothing while whole day is on.
            if (timeEnabled) {
            } else {
                isStartPicking = true;
                showStartTimePicker();
            }
        } else if (viewId == R.id.ev_end) {//结束时间
            if (timeEnabled) {
            } else {
                isStartPicking = false;
                showEndTimePicker();
            }
        } else if (viewId == R.id.switch_view) {      //全天switch事件
            // Turning whole day off restores the normal label color but not the earlier time
            // texts, which stay blank until a time is picked again.
            timeEnabled = ((Switch) viewFinder.getView(R.id.switch_view)).isChecked();
            if (timeEnabled) {
                resetTimeFields();
            } else {
                ((EntryView) viewFinder.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.main_text));
                ((EntryView) viewFinder.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.main_text));
            }
        }
    }


}
