/*
 * Bottom-anchored calendar sheet that reports a picked day, a preset range (0–3) or an "all"
 * choice through CalendarCallback. Views are bound in onCreate, so showAll and the callback may be
 * set before showing, but setDeviceId relies on the month view already existing. Once a device id
 * is set, each month change and each click triggers a monthly alarm-count request. A successful
 * result marks the days that have counts, capped at "99+". The month view works with zero-based
 * months, so requests and callbacks add one and setSelectedDate subtracts one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.MonthDateView;
import com.welnetra.common.widget.RadioGroup;
import com.welnetra.common.widget.WeekDayView;

import app.device.api.ApiClient2;
import app.device.model.AlarmStat;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.base.core.util.DisplayUtils;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarDialog extends Dialog implements View.OnClickListener {

    public TextView monthText;
    public WeekDayView weekView;
    public MonthDateView monthView;

    public RadioGroup rangeGroup;
    public RadioButton rangeOne;
    public RadioButton rangeTwo;
    public RadioButton rangeThree;
    public RadioButton rangeFour;

    public Context context;

    public CalendarCallback callback;
    /**
     * When false, tapping a date closes the dialog after handling it; when true the dialog stays
     * open for further picks.
     */
    public boolean keepOpen;

    public String deviceId;

    /**
     * Read in initViews to show or hide the "all" entry; setShowAll also updates the view if it
     * already exists.
     */
    public boolean showAll = false;

    public interface CalendarCallback{
        void onRangeSelected(int range);

        void onDateSelected(String year, String month, String day);

        void onAllSelected();
    }

    public CalendarDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);
        // initViews must run after setContentView, since every findViewById there looks in the
        // inflated layout.
        initViews();
        setupWindow();
    }

    public final void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width with wrapped height turns the dialog into a bottom sheet spanning the
        // screen.
        params.width = DisplayUtils.getScreenWidth(context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public final void initViews(){
        monthText = findViewById(R.id.calendar_month);
        weekView = findViewById(R.id.calendar_week_view);
        monthView = findViewById(R.id.calendar_month_view);
        rangeGroup = findViewById(R.id.radio_layout);
        rangeOne = findViewById(R.id.radio_btn_one);
        rangeTwo = findViewById(R.id.radio_btn_two);
        rangeThree = findViewById(R.id.radio_btn_three);
        rangeFour = findViewById(R.id.radio_btn_four);

        findViewById(R.id.calendar_close).setOnClickListener(this);
        findViewById(R.id.calendar_left).setOnClickListener(this);
        findViewById(R.id.calendar_right).setOnClickListener(this);
        findViewById(R.id.tv_all).setVisibility(showAll ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_all).setOnClickListener(this);
        weekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));
        monthView.setTextView(monthText);
        // Tapping a day in the month view goes straight to onConfirm.
        monthView.setDateClick(() -> onConfirm());

        // Checking a radio button reports the range and closes the dialog.
        rangeGroup.setOnCheckedChangeListener((group, checkedId) -> onRangeChecked(group, checkedId));
    }

    public void setDaysWithThings(Map<String, Object> thingDays) {
        // Null or empty maps are ignored, leaving whatever marks the month view already has.
        if (null != thingDays && thingDays.size() > 0) {
            monthView.setDaysHasThingMap(MonthDateView.MarkType.CIRCLE, thingDays);
        }
    }

    public void setDaysWithList(List<String> days){
        if (null!=days && days.size()>0) {
            monthView.setDaysHasThingList(days);
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Triggers an immediate load for the currently selected month; monthView is read here, so
        // this needs initViews to have run.
        loadDayCount(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    public final void loadDayCount(int year, int month){

        // Without a device id there is nothing to query, so no request is made.
        if (TextUtils.isEmpty(deviceId))
            return;

        // The month view's zero-based month is sent one-based as a string: index 0 becomes "1" and
        // index 11 becomes "12".
        ApiClient2.getInstance().requestByMonth("getDayCount", deviceId, "" + year, "" + (month + 1),
                this::loadAlarmCounts
        );
    }

    private void loadAlarmCounts(ApiResponse response) {
        // ApiClient2's handleResponse resolves the status before onAlarmCountLoaded inspects the
        // data.
        ApiClient2.getInstance().handleResponse(response, (ResultCodes.ResultStatus status) -> {
            onAlarmCountLoaded(response, status);
        });
    }

    private void onAlarmCountLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> markDays = new HashMap<>();
            List<AlarmStat> list = MapUtils.getList(response.getResultMap(), "data", AlarmStat.class);
            if (list != null && list.size() > 0) {
                Iterator<AlarmStat> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AlarmStat item = iterator.next();
                    // Days with zero alarms are removed from the list and get no mark.
                    if (item.getAlarmCount() == 0) {
                        iterator.remove();
                        continue;
                    }
                    // Counts above 99 are stored as the string "99+" and others as the number, so
                    // 150 becomes "99+" while 7 stays 7. Each entry is keyed by the item's getData
                    // value.
                    markDays.put(item.getData(), item.getAlarmCount() > 99 ? "99+" : item.getAlarmCount());
                }
                // If every item had zero alarms the map is empty, and setDaysWithThings leaves the
                // view unchanged.
                setDaysWithThings(markDays);
            }
        }
    }

    public void setCallback(CalendarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The arrows move the month view, "all" reports and closes, and close only closes.
        if (v.getId() == R.id.calendar_left) {
            monthView.onLeftClick();
        } else if (v.getId() == R.id.calendar_right) {
            monthView.onRightClick();
        } else if (v.getId() == R.id.tv_all) {
            if (null != callback) {
                callback.onAllSelected();
            }
            dismiss();
        } else if (v.getId() == R.id.calendar_close) {
            dismiss();
        }
        // Every click, including close and "all", falls through to here and requests counts for
        // the month now shown, which is how the arrows refresh the marks for the new month.
        if (TextUtils.isEmpty(deviceId))
            return;
        loadDayCount(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    private void onConfirm() {
        // With no callback a date tap does nothing at all, not even closing the dialog.
        if (null == callback) {
            return;
        }
        DecimalFormat format = new DecimalFormat("00");
        int year = monthView.getmSelYear();
        // Values are zero-padded to two digits: month index 2 with day 7 gives "03" and "07".
        String month = format.format(monthView.getmSelMonth()+1D);
        String day = format.format(monthView.getmSelDay());

        // A future day shows a toast instead of being reported, yet the dialog still closes unless
        // keepOpen is set.
        if(DateUtils.isFutureDate(""+year, month,day)){
            ToastUtils.show(context.getString(R.string.date_after));
        }else {
            callback.onDateSelected("" + year, month, day);
        }

        if (!keepOpen) {
            dismiss();
        }
    }

    private void onRangeChecked(RadioGroup group, int checkedId){
        int index;
        if (checkedId==R.id.radio_btn_one) {
            index = 0;
        } else if (checkedId==R.id.radio_btn_two) {
            index = 1;
        } else if (checkedId==R.id.radio_btn_three) {
            index = 2;
        } else if (checkedId==R.id.radio_btn_four) {
            index = 3;
        } else {
            // Unknown ids fall back to range 0.
            index = 0;
        }
        // checkRange re-checks the matching button before the callback fires.
        checkRange(index);

        if (null != callback) {
            callback.onRangeSelected(index);
        }

        dismiss();
    }

    public void checkRange(int range) {
        // Values outside 0–3 match no case and leave the selection unchanged.
        switch (range) {
            case 0:
                rangeOne.setChecked(true);
                break;
            case 1:
                rangeTwo.setChecked(true);
                break;
            case 2:
                rangeThree.setChecked(true);
                break;
            case 3:
                rangeFour.setChecked(true);
                break;
        }
    }

    public void setSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        // Before onCreate monthView is null and the call is ignored. monthOfYear is one-based and
        // is converted to the view's zero-based month.
        if (monthView != null) {
            monthView.setSelYearMonth(year, monthOfYear - 1, dayOfMonth);
            monthView.invalidate();
        }
    }

    public void setShowAll(boolean show) {
        showAll = show;
        // findViewById finds nothing before the layout is set; in that case initViews applies the
        // stored flag later.
        View allView = findViewById(R.id.tv_all);
        if (allView != null) {
            allView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
