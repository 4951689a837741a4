/*
 * A record button that runs a timer of up to 10 seconds. A long press sets recording, resets
 * elapsed and posts tick every 100 ms; each tick reports percent progress and redraws the arc.
 * stop runs when the finger lifts, the touch is cancelled or elapsed reaches 10 000 ms, and it
 * saves the clip length for getTime. Recording can only start after
 * setOnLongClickListener(RecordListener) has installed the long-click handler.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Record button: a long press starts recording, a red ring fills over the longest clip (10 s),
 * and lifting the finger or reaching the end stops it.
 */
public class CircleProgressView extends View {

    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordProgress(int progress);
    }

    private static final int MAX_MS = 10_000, STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept as one Runnable instance so that removeCallbacks in stop can cancel the pending post.
     */
    private final Runnable tick = this::tick;
    private RecordListener listener;
    private boolean recording;
    private int elapsed, recorded;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongClickListener(RecordListener listener) {
        this.listener = listener;
        setOnLongClickListener(v -> {
            recording = true;
            elapsed = 0;
            listener.onRecordStart();
            postDelayed(tick, STEP_MS);
            return true;
        });
    }

    private void tick() {
        if (!recording) return;
        elapsed += STEP_MS;
        // Progress is elapsed as a percentage of MAX_MS, so 2 500 ms reports 25. The last tick
        // reports 100 and then stops.
        listener.onRecordProgress(elapsed * 100 / MAX_MS);
        invalidate();
        if (elapsed >= MAX_MS) stop();
        else postDelayed(tick, STEP_MS);
    }

    private void stop() {
        recording = false;
        removeCallbacks(tick);
        // recorded keeps the clip length after elapsed is reset for the idle drawing.
        recorded = elapsed;
        elapsed = 0;
        invalidate();
        listener.onRecordStop();
    }

    /** Length of the last clip as "mm:ss". */
    public String getTime() {
        // Whole seconds are truncated, so a recorded value of 9 900 gives 00:09.
        int seconds = recorded / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // super still handles the event, so the long press is still detected. stop only runs on
        // lift or cancel while a recording is in progress.
        if (recording && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) stop();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2F, cx = getWidth() / 2F, cy = getHeight() / 2F;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(recording ? 0xFFF44336 : Color.WHITE);
        canvas.drawCircle(cx, cy, r * 0.6F, paint);
        if (recording) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            oval.set(cx - r + r / 16, cy - r + r / 16, cx + r - r / 16, cy + r - r / 16);
            canvas.drawArc(oval, -90, 360F * elapsed / MAX_MS, false, paint);
        }
    }
}
