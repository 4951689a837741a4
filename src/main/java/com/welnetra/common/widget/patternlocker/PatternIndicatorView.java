/*
 * Draws a 3×3 grid of dots, numbered 0 to 8 row by row, colouring those in the list given to
 * updateState, with the error flag choosing that colour. updateState copies the list, so later
 * changes to the caller's list are not shown, and null empties it.
 */
package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的小预览：3x3 个小圆点，已连上的点实心显示，出错时为红色。
 */
public class PatternIndicatorView extends View {

    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isError;

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(List<Integer> hitList, boolean isError) {
        this.hitList.clear();
        if (hitList != null) this.hitList.addAll(hitList);
        this.isError = isError;
        invalidate();
    }

    /** Unless the layout fixes it, the preview is 48 dp square. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is a square on the shorter side, centred in the view; the dot radius is a
        // quarter of a cell, so at 96 px a cell is 32 px and a dot 8 px.
        float cell = Math.min(getWidth(), getHeight()) / 3F;
        float left = (getWidth() - 3 * cell) / 2, top = (getHeight() - 3 * cell) / 2;
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setColor(hit ? (isError ? 0xFFF44336 : 0xFF2196F3) : 0xFFCCCCCC);
            canvas.drawCircle(left + (i % 3 + 0.5F) * cell, top + (i / 3 + 0.5F) * cell, cell / 4, paint);
        }
    }
}
