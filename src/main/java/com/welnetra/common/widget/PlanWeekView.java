/*
 * Draws a grid of seven day columns by two-hour rows, all offset down by one row height. A
 * released touch inside the rows becomes a PlanItem appended to the list, and the listener
 * receives its day and minute range. onDraw paints every item as a filled cell beneath the grid
 * lines. onMeasure fixes the height whatever the parent offers.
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

/**
 * 计划周视图：七列（周日到周六），每行两小时，行高和 PlanWeekLeftView 一致（39dp，从第二行起）。
 * 点一个格子即标出并回调 (星期, 开始分钟, 结束分钟)；clearData 清掉所有标出的格子。
 */
public class PlanWeekView extends View {

    /** A marked slot: day 0–6 and minutes after midnight. */
    public static class PlanItem {
        public int day, start, end;
    }

    public interface PlanViewListener {
        void onPlanSelected(int day, int start, int end);
    }

    /**
     * 1440 / 120 gives 12 rows.
     */
    private static final int SLOT_MINUTES = 120, ROWS = 24 * 60 / SLOT_MINUTES;

    private final List<PlanItem> items = new ArrayList<>();
    private final Paint paint = new Paint();
    /**
     * 39dp in pixels, shared by measuring, touch handling and drawing so the three agree.
     */
    private final float rowH;
    private PlanViewListener listener;

    public PlanWeekView(Context context) {
        this(context, null);
    }

    public PlanWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowH = 39 * getResources().getDisplayMetrics().density;
    }

    public void setViewClickListerner(PlanViewListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        items.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one blank top row, 12 slot rows and one more row. For example, rowH of 117px
        // gives 117 × 14 = 1638px. The cast drops any fraction before multiplying.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) rowH * (ROWS + 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The top row is subtracted first. floor makes a touch in that row give −1, where a
            // plain cast would round it to 0.
            int row = (int) Math.floor((event.getY() - rowH) / rowH);
            if (row < 0 || row >= ROWS) return true;
            PlanItem item = new PlanItem();
            // min(6, …) keeps a touch at the very right edge from giving column 7.
            item.day = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            item.start = row * SLOT_MINUTES;
            item.end = item.start + SLOT_MINUTES;
            // Items are never merged, so tapping the same cell again appends an equal item.
            items.add(item);
            invalidate();
            if (listener != null) listener.onPlanSelected(item.day, item.start, item.end);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7F;
        paint.setColor(0xFF90CAF9);
        for (PlanItem item : items) {
            // Start minutes map to rows below the top one. For example, start 240 is slot 2, so
            // top = 3 × rowH.
            float top = rowH + item.start / (float) SLOT_MINUTES * rowH;
            canvas.drawRect(item.day * cw, top, (item.day + 1) * cw, top + (item.end - item.start) / (float) SLOT_MINUTES * rowH, paint);
        }
        paint.setColor(0xFFE5E5E5);
        // 13 horizontal lines, from rowH down to 13 × rowH, bound the 12 slots.
        for (int i = 0; i <= ROWS; i++) canvas.drawLine(0, rowH * (i + 1), getWidth(), rowH * (i + 1), paint);
        for (int i = 0; i <= 7; i++) canvas.drawLine(cw * i, rowH, cw * i, rowH * (ROWS + 1), paint);
    }
}
