/*
 * Shows a scrollable recording timeline with a calendar picker. If the activity is launched with
 * an "intent_string" in "H:M:S" form, initData places the timeline at that time. Scroll events are
 * only logged. When a scroll finishes, its hour, minute and second go to onTimeSelected. Tapping
 * the calendar button opens a CalendarDialog that reports its selections back to this activity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.TimeScrollview;

import app.dialog.CalendarDialog;
import app.frame.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraRecordActivity extends BaseActivity implements
        CalendarDialog.CalendarCallback,
        TimeScrollview.ScrollListener{

    public static String TAG = CameraRecordActivity.class.getName();

    public CommonNavBar navBar;
    public TimeScrollview timeScroll;

    /**
     * The same list instance is handed to every calendar dialog this activity opens.
     */
    public List<String> dates = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_record;
    }

    @Override
    public void initData() {
        if(getIntent().hasExtra("intent_string")){
            // "08:30:15" becomes 8, 30 and 15. A value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] times = getIntent().getStringExtra("intent_string").split(":");
            timeScroll.eventTime(Integer.valueOf(times[0]),Integer.valueOf(times[1]),Integer.valueOf(times[2]));
        }
        // The listener is registered after the start time is set.
        timeScroll.setScrollListener(this);
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0, getString(R.string.video_record));
        navBar.setOnNavBarClick(this::onNavLeftClick);
        timeScroll = ViewFinder.getView(R.id.video_time_scroll);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
         if (id == R.id.record_video_calendar) {
            CalendarDialog calendarDialog = new CalendarDialog(this);
            calendarDialog.show();
            // The dialog is shown first, then given this activity as its callback and the list of
            // days.
            calendarDialog.setCallback(this);
            calendarDialog.setDaysWithList(dates);
        }
    }

    @Override
    public void onRangeSelected(int range) {

    }

    @Override
    public void onAllSelected() {

    }

    @Override
    public void onDateSelected(String year, String month, String day) {

    }

    @Override
    public void onScrollFinish(int surfaceIndex, int surfaceHour, int surfaceMin, int surfaceSec) {
        Logger.debug(TAG,"--onScrollFinish--hour "+ surfaceHour + " min "+surfaceMin +" sec "+ surfaceSec);
        // onScroll only logs while the timeline moves. Only a finished scroll passes the time on.
        onTimeSelected(surfaceHour,surfaceMin,surfaceSec);
    }

    @Override
    public void onScroll(int surfaceIndex, int surfaceHour, int surfaceMin, int surfaceSec) {
        Logger.debug(TAG,"--onScroll--hour "+ surfaceHour + " min "+surfaceMin +" sec "+ surfaceSec);
    }

    public final void onTimeSelected(int surfaceHour, int surfaceMin, int surfaceSec) {
    }

    private void onNavLeftClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
