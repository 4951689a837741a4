/*
 * Sets a daily time window for opening a lock on one device. initData loads the current setting
 * with GET_LOCK_OTL and uses it to fill the switch, the start and end times and the weekday boxes.
 * The settings panel's height is measured once after layout, and the panel is then hidden and
 * animated open or closed with the switch. Weekday boxes are counted in repeatCount against the
 * repeat switch. submit checks the times and sends either SET_LOCK_OTL or SET_CHANGE_LOCK_OTL,
 * depending on whether the device reported a switch value.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.dialog.TimePickerDialog;
import app.device.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenLockActivity extends BaseActivity implements EntryView.EntryListener, TimePickerDialog.TimeSelectCallback{

    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    /**
     * Measured height of ll_setting, used as the open height for toggleSettings.
     */
    public int layoutHeight;
    /**
     * Tells onTimeSelected whether the picked time belongs to the start entry or the end entry.
     */
    public boolean isPickingStart=false;
    /**
     * The start time as "HH:mm", needed to check the end time when it is picked.
     */
    public String startTime;
    /**
     * Holds the indices of the checked weekdays as "i," while repeat is switched off, for example
     * "1,5,".
     */
    public StringBuilder repeatBuilder;
    /**
     * The position in this array is the day index that is sent and read back: 0 for Sunday through
     * 6 for Saturday.
     */
    public int[] weekdayCheckIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    public int repeatCount ;
    /**
     * True when the loaded setting had no "switch" value, which picks the create command in
     * saveSetting.
     */
    public boolean isNewLock;

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_lock;
    }

    @Override
    public void initData() {
        repeatBuilder = new StringBuilder();
        // Reads deviceBean, which initViews sets, so initViews must run before this.
        loadLockState();
    }

    @Override
    public void initViews() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.time_frame_open_lock));
        navBar.setOnNavBarClick(this::onNavBarClick);
        LinearLayout settings = viewFinder.getView(R.id.ll_setting);
            // The height is read after layout, before the panel is hidden, because a GONE view
            // reports no height.
            settings.post(() ->{
                layoutHeight= settings.getHeight();
                settings.setVisibility(View.GONE);
        });

        viewFinder.<EntryView>getView(R.id.ev_open_lock).setListener(this);
        viewFinder.<EntryView>getView(R.id.ev_add_repeat).setListener(this);
        viewFinder.setOnClickListener(R.id.ev_start_time, this);
        viewFinder.setOnClickListener(R.id.ev_end_time, this);
        viewFinder.<EntryView>getView(R.id.ev_start_time).setRightText(getString(R.string.Please_select_start_time));
        viewFinder.<EntryView>getView(R.id.ev_end_time).setRightText(getString(R.string.Please_select_end_time));

        for (int id : weekdayCheckIds) {
           viewFinder.getView(id).setOnClickListener(v -> onWeekdayClick(v));
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
           submit();
        }
    }

    /**
     * Keeps repeatCount equal to the number of checked days while repeat is on; at 0 the repeat
     * switch closes, and at 7 it is set open.
     */
    public void onRepeatChecked(CompoundButton buttonView, boolean isChecked) {
        if (viewFinder.<EntryView>getView(R.id.ev_add_repeat).isChecked()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(true);
            } else if (repeatCount == 0) {
                viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(false);
            }
        } else {
            // While repeat is off, a day cannot be checked: the box is unchecked again and a hint
            // is shown.
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }

    }


public final void submit() {
    String ev_start_time=viewFinder.<EntryView>getView(R.id.ev_start_time).getRightText();
    // An empty entry, or one still showing text that contains sel_tips, counts as not chosen.
    if(StringUtils.isEmpty(ev_start_time)||ev_start_time.contains(getString(R.string.sel_tips))){
        showToastRes(R.string.begin_time_tips);
        return;
    }
    String ev_end_time=viewFinder.<EntryView>getView(R.id.ev_end_time).getRightText();
    if(StringUtils.isEmpty(ev_end_time)||ev_end_time.contains(getString(R.string.sel_tips))){
        showToastRes(R.string.end_time_tips);
        return;
    }
    // The start must be strictly earlier than the end; equal times are rejected too.
    if(DateUtils.parseTime(ev_start_time,"HH:mm")>=DateUtils.parseTime(ev_end_time,"HH:mm")){
        showToast(getString(R.string.plan_time_tips));
        return;
    }
    String openLock = viewFinder.<EntryView>getView(R.id.ev_open_lock).isChecked() ? "1" : "0";
    List<String> weekCheckedIds = new ArrayList<>();
    // Sends the index of each checked box; for example, Monday and Wednesday give ["1","3"].
    for (int i = 0; i < weekdayCheckIds.length; i++) {
        if (viewFinder.<CheckBox>getView(weekdayCheckIds[i]).isChecked()) {
            weekCheckedIds.add(String.valueOf(i));
        }
    }
    String startWithSeconds=ev_start_time;
    // "HH:mm" gets seconds added, so "08:30" becomes "08:30:00"; a value that already has seconds
    // is kept.
    if(startWithSeconds.length()<8){
        startWithSeconds=startWithSeconds+":00";
    }
    String endWithSeconds=ev_end_time;
    if(endWithSeconds.length()<8){
        endWithSeconds=endWithSeconds+":00";
    }
    saveSetting(openLock, weekCheckedIds, startWithSeconds, endWithSeconds);


}
    /**
     * Animates the layout height from one value to the other over 300 ms. The view is made visible
     * first so that an expand shows, and after a collapse it stays visible at height 0.
     */
    public final void animateHeight(View view, int from, int to) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) value;
            view.setLayoutParams(params);
        });
        animator.setDuration(300);
        animator.start();
    }
    public void loadLockState(){
        showLoading();
        String command =CommandBuilder.buildCommand("GET_LOCK_OTL");
        // The response goes through checkResult to loadLockConfig, which dismisses the loading
        // indicator.
        ApiClient2.getInstance().getDeviceSetting("OpenLockActivity", deviceBean.getCameraId(), command,response -> {
            ApiClient2.getInstance().checkResult(response, result -> loadLockConfig(response, result));
        });
    }
    public final void saveSetting(String lock_OTL,List<String> repeat,String start,String end){
        String command;
        showLoading();

         // no switch state was returned, so a new schedule is created
         if(isNewLock){
             command = CommandBuilder.buildLockTimeCommand("SET_LOCK_OTL",lock_OTL,repeat,start,end);
          }else {
             command = CommandBuilder.buildLockTimeCommand("SET_CHANGE_LOCK_OTL",lock_OTL,repeat,start,end);
          }
        // saveLock handles the outcome and closes the screen on success.
        ApiClient2.getInstance().setDeviceSetting("OpenLockActivity", deviceBean.getCameraId(), command,response -> {
            ApiClient2.getInstance().checkResult(response, status -> saveLock(status));
        });

    }



    @Override
    public void onSwitchChanged(View view, boolean selected) {
        if(view.getId()==R.id.ev_open_lock){
            viewFinder.<EntryView>getView(R.id.ev_open_lock).setSwitchIsOpen(selected);
            // Relies on layoutHeight already being measured so the panel opens to its full size.
            toggleSettings(selected, viewFinder.getView(R.id.ll_setting), layoutHeight);
        }else if (view.getId() == R.id.ev_add_repeat) {
            EntryView repeatEntry = (EntryView) view;
            repeatEntry.setSwitchIsOpen(selected);
            if (!selected) {
                repeatCount=0;
                repeatBuilder.setLength(0);
                // remember the checked days so they can be restored when repeat is switched on again
                for (int i = 0; i < weekdayCheckIds.length; i++) {
                    CheckBox day =viewFinder.getView(weekdayCheckIds[i]);
                    if (day.isChecked()) {
                        repeatBuilder.append(i).append(",");
                    }
                }
                for (int id : weekdayCheckIds) {
                    CheckBox day = viewFinder.getView(id);
                    day.setChecked(false);
                }
            }else{
                // Rebuilds the count from the saved days: "1,5," splits into ["1","5"] (Java drops
                // the trailing empty part), giving 2. An empty builder means every day is checked,
                // giving 7.
                repeatCount = repeatBuilder.length() == 0 ? 7 : repeatBuilder.toString().split(",").length;
                if (repeatBuilder.toString().length() == 0) {
                    for (int id : weekdayCheckIds) {
                        viewFinder.<CheckBox>getView(id).setChecked(true);
                    }
                } else {
                    String[] days = repeatBuilder.toString().split(",");
                    for (int j = 0; j < days.length; j++) {
                        CheckBox cb = viewFinder.getView(weekdayCheckIds[Integer.valueOf(days[j])]);
                        cb.setChecked(true);
                    }
                }
            }
        }
    }
    private void onWeekdayClick(View v) {
        CheckBox cb = (CheckBox) v;
        onRepeatChecked(cb, cb.isChecked());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_start_time) {
            // Both entries open the same picker; this flag alone decides which one onTimeSelected
            // fills.
            isPickingStart = true;
            TimePickerDialog dialog = new TimePickerDialog(OpenLockActivity.this,"0");
            dialog.show();
            dialog.setCallback(this);

        } else if (id == R.id.ev_end_time) {
            isPickingStart = false;
            TimePickerDialog dialog = new TimePickerDialog(OpenLockActivity.this,"0");
            dialog.show();
            dialog.setCallback(this);
        }
    }
    @Override
    public void onTimeSelected(String dialogTag, int hour, int minute) {
        // Zero-pads both fields into "HH:mm"; for example, hour 7 and minute 5 give "07:05".
        String time="";
        if(hour<10){
            time+="0"+hour;
        }else{
            time+=hour;
        }
        if(minute<10){
            time+=":0"+minute;
        }else{
            time+=":"+minute;
        }
        if (isPickingStart) {
            startTime = time;
            viewFinder.<EntryView>getView(R.id.ev_start_time).setRightText(time);
        }else{
            // An end time is accepted only after a start time is set and only if it is strictly
            // later; otherwise a toast is shown and the entry is left unchanged.
            if(StringUtils.isEmpty(startTime)){
                showToast(getString(R.string.plan_sel_start_time_tips));
                return;
            }
            if(DateUtils.parseTime(startTime,"HH:mm")<DateUtils.parseTime(time,"HH:mm")){
                viewFinder.<EntryView>getView(R.id.ev_end_time).setRightText(time);
            }else{
                showToast(getString(R.string.plan_time_tips));
            }
        }
    }
    public final void toggleSettings(boolean show, ViewGroup target, int height) {
        if (show) {
            animateHeight(target, 0, height);
        } else {
            animateHeight(target, height, 0);
        }
    }

    /**
     * Fills the form from the device's "data" map. Only the first execute_time entry is used, and
     * a missing or empty repeat list turns repeat off.
     */
    public final void fillConfig(Map<String, Object> data) {
        List<Map<String, Object>> executeTime = (List<Map<String, Object>>) data.get("execute_time");
        if (executeTime != null && !executeTime.isEmpty()) {
            Map<String, Object> time = executeTime.get(0);
            startTime=(String) time.get("start");
            viewFinder.<EntryView>getView(R.id.ev_start_time).setRightText((String) time.get("start"));
            viewFinder.<EntryView>getView(R.id.ev_end_time).setRightText((String) time.get("end"));

        }
        List<String> list = (List<String>) data.get("repeat");
        if (list != null && !list.isEmpty()) {
            repeatCount=0;
            viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(true);
            for (int i = 0; i < list.size(); i++) {
                String day= list.get(i);
                // A one-character day is used directly as an index into weekdayCheckIds; a longer
                // one drops its first character, so "13" maps to index 3.
                if(day.length()==1){
                    viewFinder.<CheckBox>getView(weekdayCheckIds[Integer.valueOf(day)]).setChecked(true);
                    repeatCount++;
                }else{
                    viewFinder.<CheckBox>getView(weekdayCheckIds[Integer.valueOf(day.substring(1))]).setChecked(true);
                    repeatCount++;
                }
            }
        }else{
            viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(false);
        }
    }

    private void loadLockConfig(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String lockOtl = MapUtils.getString(response.getResultMap(), "switch");
            // A missing switch marks the schedule as new; only "1" opens the switch and the panel.
            isNewLock=TextUtils.isEmpty(lockOtl);
            viewFinder.<EntryView>getView(R.id.ev_open_lock).setSwitchIsOpen("1".equals(lockOtl));
            toggleSettings("1".equals(lockOtl), viewFinder.getView(R.id.ll_setting), layoutHeight);
            fillConfig(MapUtils.getMap(response.getResultMap(), "data"));
        }
    }
    /**
     * On success, returns RESULT_OK to the caller and closes; on failure, it stays open and shows
     * the server message.
     */
    private void saveLock(ResultCodes.ResultStatus status) {
        dismissLoading();
        if(status== ResultCodes.ResultStatus.SUCCESS){
            setResult(RESULT_OK);
            finish();
        }else {
            showToast(status.getMessage());
        }
    }
}
