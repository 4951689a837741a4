/*
 * Draws three countdown slots side by side. Each is a ring with its name, and a running slot adds
 * a shrinking arc and the mm:ss left. A slot's state is a total in seconds plus an uptime end
 * time, and remaining derives the seconds left from these. The only timing is a redraw posted
 * every second while any slot is ticking. A tap reports which third of the width was hit and
 * whether that slot is running.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * 晾衣机的三个倒计时位（0 消毒、1 风干、2 烘干），并排画成圆环：运行中的位画出剩余比例和
 * 剩余时间，每秒刷新，到 0 自动复位。点某个位回调它的位置和是否在运行。
 */
public class CountDownView extends View {

    public interface CountDownListener {
        void onModeSelected(int position, boolean enable);
    }

    private static final String[] NAMES = {"Disinfect", "Wind dry", "Hot dry"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** Total seconds of each slot, 0 when idle. */
    private final int[] total = new int[3];
    /** Uptime (ms) at which each slot ends. */
    private final long[] endAt = new long[3];
    private CountDownListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    /** Starts a slot of total seconds of which passed have already run. */
    public void setCountDownProgress(int position, int total, int passed) {
        this.total[position] = total;
        // The end counts from now: total 600 with passed 120 ends 480 000 ms after the call, on
        // the uptime clock, which wall-clock changes do not move.
        endAt[position] = SystemClock.uptimeMillis() + (total - passed) * 1000L;
        invalidate();
    }

    /** Starts a slot from its full time. */
    public void setCountDownTime(int position, int seconds) {
        setCountDownProgress(position, seconds, 0);
    }

    public void setDefault(int position) {
        // An idle slot reads 0 remaining, whatever endAt still holds.
        total[position] = 0;
        invalidate();
    }

    public boolean isPlaying(int position) {
        return remaining(position) > 0;
    }

    /** Seconds left, 0 when idle or run out. */
    private int remaining(int position) {
        if (total[position] == 0) return 0;
        // Adding 999 before dividing rounds up, so 1 ms left still shows 1 second, and the slot
        // reads 0 only once the end is reached.
        return (int) Math.max(0, (endAt[position] - SystemClock.uptimeMillis() + 999) / 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0) {
            // The x position picks the third: x = 250 on a 300 px view gives 2. The min keeps a
            // touch at the right edge (x = 300 → 3) in slot 2.
            int position = Math.min(2, (int) (event.getX() * 3 / getWidth()));
            listener.onModeSelected(position, isPlaying(position));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 3F, r = Math.min(cell, getHeight()) * 0.35F;
        boolean ticking = false;
        for (int i = 0; i < 3; i++) {
            int left = remaining(i);
            // A slot that has run out is reset here, during drawing, so it reads as idle from then
            // on.
            if (total[i] > 0 && left == 0) total[i] = 0;
            float cx = cell * (i + 0.5F), cy = getHeight() / 2F;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            paint.setColor(0xFFE0E0E0);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r / 3);
            if (left > 0) {
                ticking = true;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF4CAF50);
                // The arc length is the remaining share: 90 of 360 seconds left draws a 90° arc
                // from the top.
                canvas.drawArc(oval, -90, 360F * left / total[i], false, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60), cx, cy + r / 2, paint);
            }
            paint.setColor(left > 0 ? 0xFF4CAF50 : 0xFF999999);
            canvas.drawText(NAMES[i], cx, cy, paint);
        }
        // Stops rescheduling once no slot is ticking.
        if (ticking) postInvalidateDelayed(1000);
    }
}
