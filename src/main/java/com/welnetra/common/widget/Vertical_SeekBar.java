/*
 * A vertical slider whose thumb, a circle as wide as the view, moves along a track from one radius
 * below the top to one radius above the bottom. Each touch event maps the finger's height to
 * progress through setProgress, which clamps, redraws and reports the change; lifting also reports
 * the finish.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滑动条：0 到 100，顶部为 100；拖动中回调 onSlideChanged，松手回调 onSlideFinished。
 */
public class Vertical_SeekBar extends View {

    public interface OnSlideChangeListener {
        void onSlideChanged(Vertical_SeekBar seekBar, int progress);

        void onSlideFinished(Vertical_SeekBar seekBar, int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlideChangeListener listener;
    private int progress;

    public Vertical_SeekBar(Context context) {
        this(context, null);
    }

    public Vertical_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    /** Clamped to 0–100; reported to the listener as a change. */
    public void setProgress(int progress) {
        // Every call reports, even when the value has not changed.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        if (listener != null) listener.onSlideChanged(this, this.progress);
    }

    private float radius() {
        return getWidth() / 2F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float track = getHeight() - 2 * radius();
        // Example: width 40 and height 240 give radius 20 and track 200; y = 120 gives (240 − 20 −
        // 120) × 100 / 200 = 50. If the view is no taller than it is wide, touches leave progress
        // alone, but lifting still reports it.
        if (track > 0) setProgress(Math.round((getHeight() - radius() - event.getY()) * 100 / track));
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onSlideFinished(this, progress);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cx = getWidth() / 2F;
        float y = getHeight() - r - (getHeight() - 2 * r) * progress / 100F;
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xFFE0E0E0);
        canvas.drawLine(cx, r, cx, getHeight() - r, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(cx, y, cx, getHeight() - r, paint);
        canvas.drawCircle(cx, y, r, paint);
    }
}
