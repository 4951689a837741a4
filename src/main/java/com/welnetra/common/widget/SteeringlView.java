package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * PTZ direction pad: a disc with four arrows. A touch takes the direction of the quarter it
 * starts in, tagged on the view as an Integer (0 left, 1 up, 2 right, 3 down), and the whole
 * gesture goes to the listener with that tag.
 */
public class SteeringlView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private OnTouchListener listener;
    private int pressed = -1;

    public SteeringlView(Context context) {
        this(context, null);
    }

    public SteeringlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - getWidth() / 2F, dy = event.getY() - getHeight() / 2F;
            pressed = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 2) : (dy < 0 ? 1 : 3);
            setTag(pressed);
        }
        if (listener != null) listener.onTouch(this, event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) pressed = -1;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2F, cy = getHeight() / 2F, r = Math.min(cx, cy);
        paint.setColor(0xFFECEFF1);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // Arrow 1 (up) is drawn at the top; the others are rotated from it.
            canvas.rotate((i - 1) * 90, cx, cy);
            arrow.reset();
            arrow.moveTo(cx, cy - r * 0.85F);
            arrow.lineTo(cx - r * 0.2F, cy - r * 0.55F);
            arrow.lineTo(cx + r * 0.2F, cy - r * 0.55F);
            arrow.close();
            paint.setColor(i == pressed ? 0xFF2196F3 : 0xFF90A4AE);
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }
    }
}
