/*
 * Draws a ring progress indicator with a full background ring, an arc from the top sized by
 * progress over maxProgress, and the rounded percentage in the middle. Both setters store the
 * value and call invalidate so onDraw repaints.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环，蓝色弧从顶部顺时针画出 progress / maxProgress，中间写百分比。
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxProgress = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side, is centred, and is inset by one stroke width (size/12).
        // For example, a 120×96 view gives size 96, stroke 8 and an oval from (20,8) to (100,88).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        // A zero or negative maximum gives no arc, and the fraction is clamped to 0–1, so progress
        // 150 of 100 shows a full ring and 100%.
        float fraction = maxProgress <= 0 ? 0 : Math.max(0, Math.min(1, progress / (float) maxProgress));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawArc(oval, -90, 360 * fraction, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        // Subtracting half of ascent plus descent centres the text vertically on the view's
        // middle.
        canvas.drawText(Math.round(fraction * 100) + "%", getWidth() / 2F,
                getHeight() / 2F - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
