/*
 * Lets the user drag a rectangle over a grid while edit is on, and reports it when the finger
 * lifts. Touch positions are stored as fractions of the view's width and height, and onDraw scales
 * them back to pixels, so the rectangle keeps its place when the view is resized. The corners are
 * sorted with min and max, so the listener always gets left and top before right and bottom.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detection area picker over the picture: a 4×4 grid; in edit mode a drag marks a rectangle,
 * reported as fractions (0–1) of the width and height, left/top first.
 */
public class CoordinateView extends View {

    public interface CoordinateListener {
        void onAreaChanged(float x1, float y1, float x2, float y2, boolean hasSelection);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CoordinateListener listener;
    private boolean edit;
    private float startX, startY, endX, endY;

    public CoordinateView(Context context) {
        this(context, null);
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CoordinateListener listener) {
        this.listener = listener;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        invalidate();
    }

    /**
     * Clamped to 0–1, so a drag past the edge stops at the border: x = 600 on a 500 px wide view
     * gives 1.
     */
    private float fx(float x) {
        return Math.max(0, Math.min(1, x / getWidth()));
    }

    private float fy(float y) {
        return Math.max(0, Math.min(1, y / getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode the touch is left unconsumed and nothing is recorded.
        if (!edit) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = endX = fx(event.getX());
            startY = endY = fy(event.getY());
        } else {
            endX = fx(event.getX());
            endY = fy(event.getY());
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // hasSelection is false when the drag kept either the same x or the same y, so a tap
            // or a straight horizontal or vertical line reports no area.
            listener.onAreaChanged(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY), startX != endX && startY != endY);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(edit ? 0xCCFFFFFF : 0x66FFFFFF);
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(w * i / 4F, 0, w * i / 4F, h, paint);
            canvas.drawLine(0, h * i / 4F, w, h * i / 4F, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x552196F3);
        // Before any drag all four values are 0, so the rectangle is empty and nothing shows.
        canvas.drawRect(Math.min(startX, endX) * w, Math.min(startY, endY) * h,
                Math.max(startX, endX) * w, Math.max(startY, endY) * h, paint);
    }
}
