/*
 * Keeps a selected year, month (0-based) and day, starting at today, and draws that month as a
 * grid with seven columns, Sunday first. Marks are found by keys of the form year-MM-dd with a
 * 1-based, zero-padded month, so strings given to setDaysHasThingList and map keys given to
 * setDaysHasThingMap must match that form exactly. Month changes go through setSelYearMonth, which
 * clamps the day, refreshes the optional title view and redraws. A tap on a date cell changes only
 * the day and calls DateClick.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：六行七列，周日开头。点某天即选中并回调；有记录的日子（"yyyy-MM-dd"）下面画点，
 * 有计数的日子画圈并写上计数。月份从 0 起。
 */
public class MonthDateView extends View {

    public enum MarkType {
        CIRCLE
    }

    public interface DateClick {
        void onClickOnDate();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Checked with contains() for each drawn day, so only exact key strings match.
     */
    private final List<String> daysHasThing = new ArrayList<>();
    /**
     * Values are shown through String.valueOf, so any object type works.
     */
    private final Map<String, Object> dayCounts = new HashMap<>();
    private int mSelYear, mSelMonth, mSelDay;
    private TextView textView;
    private DateClick dateClick;
    /**
     * Position of the last ACTION_DOWN. The release uses it, so the cell where the touch began is
     * the one chosen.
     */
    private float downX, downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        mSelYear = now.get(Calendar.YEAR);
        mSelMonth = now.get(Calendar.MONTH);
        mSelDay = now.get(Calendar.DAY_OF_MONTH);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /** The text view shows the shown month as "yyyy-MM". */
    public void setTextView(TextView textView) {
        this.textView = textView;
        updateText();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * Copies the contents, so later changes to the caller's list are not seen until it is passed
     * again.
     */
    public void setDaysHasThingList(List<String> days) {
        daysHasThing.clear();
        daysHasThing.addAll(days);
        invalidate();
    }

    public void setDaysHasThingMap(MarkType type, Map<String, Object> counts) {
        dayCounts.clear();
        dayCounts.putAll(counts);
        invalidate();
    }

    /** The day is kept within the month, e.g. 31 in February gives the 28th or 29th. */
    public void setSelYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = Math.min(day, daysInMonth());
        updateText();
        invalidate();
    }

    public void onLeftClick() {
        moveMonth(-1);
    }

    public void onRightClick() {
        moveMonth(1);
    }

    /**
     * Calendar handles the year change. For example, December (11) plus 1 gives January (0) of the
     * next year. The kept day is then clamped, so the 31st becomes the 28th or 29th in February.
     */
    private void moveMonth(int step) {
        Calendar c = Calendar.getInstance();
        // Set to the 1st so that adding months never spills into the following month.
        c.set(mSelYear, mSelMonth, 1);
        c.add(Calendar.MONTH, step);
        setSelYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), mSelDay);
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.set(mSelYear, mSelMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Column (0 = Sunday) of the 1st. */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.set(mSelYear, mSelMonth, 1);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting 1 gives the column.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private void updateText() {
        // The month is shown 1-based and zero-padded, so month 0 appears as 01.
        if (textView != null) textView.setText(String.format(Locale.US, "%d-%02d", mSelYear, mSelMonth + 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (downX / (getWidth() / 7F));
            int row = (int) (downY / (getHeight() / 6F));
            // For example, if the 1st falls on a Wednesday (column 3), a touch in row 1, column 2
            // gives 7 + 2 − 3 + 1 = 7. Cells before the 1st or after the last day give an
            // out-of-range day and are ignored.
            int day = row * 7 + column - firstColumn() + 1;
            if (day >= 1 && day <= daysInMonth()) {
                mSelDay = day;
                invalidate();
                if (dateClick != null) dateClick.onClickOnDate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7F, ch = getHeight() / 6F;
        // Circles use 40% of the smaller cell side, so they fit inside non-square cells.
        float r = Math.min(cw, ch) * 0.4F;
        int first = firstColumn();
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = first + day - 1;
            // Cell index modulo 7 gives the column and division by 7 gives the row. 0.5 centres
            // within the cell.
            float cx = cw * (cell % 7 + 0.5F), cy = ch * (cell / 7 + 0.5F);
            String key = String.format(Locale.US, "%d-%02d-%02d", mSelYear, mSelMonth + 1, day);
            boolean selected = day == mSelDay;
            if (selected) {
                paint.setColor(0xFF2196F3);
                canvas.drawCircle(cx, cy, r, paint);
            }
            Object count = dayCounts.get(key);
            if (count != null) {
                paint.setColor(0xFFF44336);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, r, paint);
                paint.setStyle(Paint.Style.FILL);
                // The count is written at half size at the circle's upper right. Doubling
                // afterwards restores the size used for the day numbers.
                paint.setTextSize(paint.getTextSize() / 2);
                canvas.drawText(String.valueOf(count), cx + r, cy - r, paint);
                paint.setTextSize(paint.getTextSize() * 2);
            }
            if (daysHasThing.contains(key)) {
                paint.setColor(0xFFFF9800);
                // A small dot of radius r/8, placed below the centre so it stays clear of the
                // number.
                canvas.drawCircle(cx, cy + r * 0.75F, r / 8, paint);
            }
            paint.setColor(selected ? Color.WHITE : 0xFF333333);
            // Shifting by half of ascent plus descent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
