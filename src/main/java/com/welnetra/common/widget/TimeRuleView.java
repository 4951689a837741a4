/*
 * Draws a scrolling ruler over one day in seconds, with the centre line at currentTime and
 * everything else placed by x(). A drag moves currentTime against the finger, clamped to the day,
 * and reports each step through onTimeScrolling; lifting or cancelling reports onTimeChanged then
 * onTimeChangeFinished. While dragging is set, scrollView ignores playback updates so the finger
 * keeps control. Spans from setTimePartList are drawn as bars in the lower half.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 一天的时间尺：中线是当前时间（当天第几秒），拖动左右移动；录像段画成色条。
 * 拖动中回调 onTimeScrolling，松手后回调 onTimeChanged 和 onTimeChangeFinished。
 */
public class TimeRuleView extends View {

    /**
     * 86400; currentTime stays within 0 to 86399.
     */
    public static final int DAY_SECONDS = 24 * 3600;

    /** A recorded span, in seconds of the day. */
    public static class TimePart {
        /**
         * Used as given by onDraw, without clamping.
         */
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        default void onTimeScrolling(int time) {}

        default void onTimeChanged(int time) {}

        default void onTimeChangeFinished(int time) {}
    }

    private final List<TimePart> partList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTimeChangedListener listener;
    private int currentTime;
    private float lastX;
    private boolean dragging;
    /** Pixels per hour. */
    private final float hourWidth;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hourWidth = 120 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** "HH:mm:ss" of a second of the day, e.g. 3725 gives "01:02:05". */
    public static String formatTimeHHmmss(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /** Adds spans to those shown; clearTimePartList removes them all. */
    public void setTimePartList(List<TimePart> parts) {
        partList.addAll(parts);
        invalidate();
    }

    public void clearTimePartList() {
        partList.clear();
        invalidate();
    }

    /** Moves the centre line to the time, without callbacks; values outside the day are clamped. */
    public void setCurrentTime(int time) {
        currentTime = Math.max(0, Math.min(DAY_SECONDS - 1, time));
        invalidate();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /** Follows playback: moves to the time unless the user is dragging. */
    public void scrollView(int time) {
        if (!dragging) setCurrentTime(time);
    }

    /**
     * Same as scrollView.
     */
    public void TFScrollView(int time) {
        scrollView(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right shows earlier time. With hourWidth 240 px, a 60 px move
                // right gives 60 × 3600 / 240 = 900, so the time goes back 15 minutes. Each step
                // is rounded on its own, so very small moves can add up to zero.
                setCurrentTime(currentTime - Math.round((event.getX() - lastX) * 3600 / hourWidth));
                lastX = event.getX();
                if (listener != null) listener.onTimeScrolling(currentTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) {
                    listener.onTimeChanged(currentTime);
                    listener.onTimeChangeFinished(currentTime);
                }
                break;
        }
        return true;
    }

    /**
     * Screen x of a second of the day: the centre plus its offset from currentTime, at hourWidth
     * pixels per 3600 s.
     */
    private float x(int time) {
        return getWidth() / 2F + (time - currentTime) * hourWidth / 3600;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(0xFF80CBC4);
        for (TimePart part : partList) {
            canvas.drawRect(x(part.startTime), h / 2F, x(part.endTime), h, paint);
        }
        paint.setColor(0xFF999999);
        // A tick every 10 minutes; t reaches 86400, so a 24:00 label closes the day.
        for (int t = 0; t <= DAY_SECONDS; t += 600) {
            float x = x(t);
            // Ticks more than an hour beyond either edge are skipped.
            if (x < -hourWidth || x > getWidth() + hourWidth) continue;
            boolean hour = t % 3600 == 0;
            // Hour ticks reach a third of the height, 10-minute ticks a sixth, and each hour gets
            // a label below its tick.
            canvas.drawLine(x, 0, x, hour ? h / 3F : h / 6F, paint);
            if (hour) canvas.drawText(String.format(Locale.US, "%02d:00", t / 3600), x, h / 3F + paint.getTextSize(), paint);
        }
        paint.setColor(0xFFF44336);
        // The centre line, 2 px wide, is drawn last so it sits over spans and ticks.
        canvas.drawRect(getWidth() / 2F - 1, 0, getWidth() / 2F + 1, h, paint);
    }
}
