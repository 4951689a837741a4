/*
 * Draws two panels that close from the left and right edges toward the middle, plus a thin strip
 * across the top. Each panel's width comes from an offset between 0 (closed) and 1 (open).
 * Horizontal drags change the offset through setOffSet, which clamps it and redraws. Every touch
 * event other than a down then reports the clamped offset to the listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开合帘：两片帘子从两边向中间合拢。offset 是每片帘子收起的比例，0 为全合、1 为全开；
 * 左右拖动改变 offset 并回调。
 */
public class DoorCurtainView extends View {

    public interface OffsetListener {
        void onOffsetChanged(float offset);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OffsetListener listener;
    /**
     * Fraction of each panel that is drawn retracted; setOffSet keeps it within 0–1.
     */
    private float offset;
    /**
     * X of the previous touch event, so each move applies only the distance since the last event.
     */
    private float lastX;

    public DoorCurtainView(Context context) {
        this(context, null);
    }

    public DoorCurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OffsetListener listener) {
        this.listener = listener;
    }

    /** Clamped to 0–1. */
    public void setOffSet(float offset) {
        this.offset = Math.max(0, Math.min(1, offset));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (getWidth() > 0) {
            // Moving away from the middle opens the curtain.
            float dx = event.getX() - lastX;
            lastX = event.getX();
            // Scaled so that a drag of half the width changes the offset by 1. For example, with
            // width 400, moving 50 right on the right half adds 0.25, and the same move on the
            // left half subtracts 0.25.
            setOffSet(offset + (event.getX() < getWidth() / 2F ? -dx : dx) * 2 / getWidth());
            if (listener != null) listener.onOffsetChanged(offset);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each panel covers the part of its half that is not retracted. For example, width 400 and
        // offset 0.25 give panels 150 wide each, leaving a gap of 100 in the middle.
        float half = getWidth() / 2F, panel = half * (1 - offset);
        paint.setColor(0xFF90A4AE);
        canvas.drawRect(0, 0, panel, getHeight(), paint);
        canvas.drawRect(getWidth() - panel, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF546E7A);
        // The strip is 1/20 of the height and is drawn last, so it lies over the top of both
        // panels.
        canvas.drawRect(0, 0, getWidth(), getHeight() / 20F, paint);
    }
}
