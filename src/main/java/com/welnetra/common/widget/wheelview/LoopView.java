/*
 * Draws text labels as a vertical wheel with the centre row between two divider lines, and scrolls
 * it by drag, fling or tap. All scroll state is totalScrollY, a pixel offset from the initPosition
 * item, which onDraw and getSelectedItem turn into an index through itemHeight. Drags change it
 * directly. Release schedules a ScrollStepTask and scrollBy schedules an InertiaScroller, each
 * repeated every 10 ms on one executor after cancelFuture stops the previous task. Setting items
 * or a position resets totalScrollY to 0.
 */
package com.welnetra.common.widget.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wheel.loop.FlingGestureListener;
import wheel.loop.InertiaScroller;
import wheel.loop.ItemSelectedRunnable;
import wheel.loop.LoopHandler;
import wheel.loop.OnItemSelectedListener;
import wheel.loop.ScrollStepTask;
import wheel.loop.WheelItems;

/**
 * 循环滚轮：wheel.loop 的任务在后台线程每 10 ms 改 totalScrollY，经 LoopHandler 回到主线程重绘；
 * 停稳后报告中间那一项。第 i 项位于 (i - initPosition) * itemHeight 的滚动位置。
 */
public class LoopView extends View {

    /**
     * Only CLICK differs in smoothScroll, where it adds clickOffset to the snap distance.
     */
    public enum ScrollAction {
        CLICK, FLING, DRAG
    }

    /** 滚轮上的一项 */
    public static final class Item {
        private final String label;

        Item(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Measured height is 7 rows, but onDraw draws rows -4 to 4 around the centre so partly visible
     * rows show at the edges while scrolling.
     */
    private static final int VISIBLE_ITEMS = 7;

    public final LoopHandler handler;
    public List<Item> items = new ArrayList<>();
    public OnItemSelectedListener onItemSelectedListener;
    /**
     * Positive values bring later items to the centre, as a finger moving up does.
     */
    public int totalScrollY;
    public int initPosition;
    public boolean isLoop;
    public float lineSpacingMultiplier = 2.0F;
    public float maxTextHeight;

    private final ScheduledExecutorService executor = newIdleTimeoutExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float lastY, downY;
    /**
     * Pixels from the centre to a tapped row, rounded to whole items; 0 after a drag.
     */
    private int clickOffset;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new LoopHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoopView);
        isLoop = ta.getBoolean(R.styleable.LoopView_lv_loop, true);
        textPaint.setTextSize(ta.getDimension(R.styleable.LoopView_lv_text_size,
                18 * getResources().getDisplayMetrics().scaledDensity));
        ta.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        // Rows default to twice the text size: 18 sp at scaledDensity 3 gives 54 px text and 108
        // px rows.
        maxTextHeight = textPaint.getTextSize();
    }

    private float itemHeight() {
        return lineSpacingMultiplier * maxTextHeight;
    }

    /** Single worker that exits when idle and is recreated on the next schedule. */
    private static ScheduledExecutorService newIdleTimeoutExecutor() {
        ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(1);
        e.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
        e.allowCoreThreadTimeOut(true);
        return e;
    }

    /** Items of a WheelItems style code (see WheelItems.getStyleItems). */
    public void setWheelStyle(int style) {
        setItems(WheelItems.getStyleItems(getContext(), style, 0, 0, 0));
    }

    /** Numbers from start to end by step (style 16). */
    public void setWheelNumStyle(float start, float end, float step) {
        setItems(WheelItems.getStyleItems(getContext(), 16, start, end, step));
    }

    /**
     * Cancelling first keeps a running task from moving the new list; initPosition is kept, so it
     * indexes the new list.
     */
    private void setItems(List<String> labels) {
        cancelFuture();
        items = new ArrayList<>();
        for (String label : labels) items.add(new Item(label));
        totalScrollY = 0;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        cancelFuture();
        initPosition = position;
        totalScrollY = 0;
        invalidate();
    }

    /** Index of the item nearest the centre line. */
    public int getSelectedItem() {
        // With h 72, initPosition 3 and totalScrollY -100, -1.39 rounds to -1, giving 2; looping
        // wraps index -1 of 10 items to 9, otherwise the index is clamped to the list.
        int index = initPosition + Math.round(totalScrollY / itemHeight());
        if (items.isEmpty()) return 0;
        if (isLoop) return Math.floorMod(index, items.size());
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /** Starts the inertia of a fling with the given vertical velocity. */
    public void scrollBy(float velocityY) {
        cancelFuture();
        future = executor.scheduleWithFixedDelay(new InertiaScroller(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** Eases to the nearest item, or for a tap to the tapped item. */
    public void smoothScroll(ScrollAction action) {
        cancelFuture();
        float h = itemHeight();
        // Remainder in [0, h) even for a negative scroll, turned into the signed step to the
        // nearest multiple of h: with h 72, totalScrollY 100 gives -28 and -100 gives +28.
        int offset = (int) ((totalScrollY % h + h) % h);
        offset = offset > h / 2 ? (int) (h - offset) : -offset;
        if (action == ScrollAction.CLICK) offset += clickOffset;
        future = executor.scheduleWithFixedDelay(new ScrollStepTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** Reports the settled item shortly after the wheel stops. */
    public void onItemSelected() {
        if (onItemSelectedListener != null) handler.postDelayed(new ItemSelectedRunnable(this), 200L);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 7 rows at 72 px ask for 504 px; resolveSize lets an exact spec win and caps the height
        // at an at-most spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float h = itemHeight();
        float center = getHeight() / 2F;
        // base is the item at or just above the centre and shift its distance above it: h 72,
        // initPosition 5 and totalScrollY 100 give base 6 and shift 28, so item 6 is drawn 28 px
        // above the centre.
        int base = initPosition + (int) Math.floor(totalScrollY / h);
        float shift = totalScrollY - (base - initPosition) * h;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = base + i;
            if (isLoop) index = Math.floorMod(index, items.size());
            else if (index < 0 || index >= items.size()) continue;
            float y = center + i * h - shift;
            // Only the row within half an item of the centre, the one between the dividers, gets
            // the dark colour.
            textPaint.setColor(Math.abs(y - center) < h / 2 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(items.get(index).getLabel(), getWidth() / 2F, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
        canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the detector's listener reports as handled skips the drag and snap handling
        // below.
        if (gestureDetector.onTouchEvent(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += (int) (lastY - event.getY());
                lastY = event.getY();
                // Without looping, 10 items, initPosition 2 and h 72 allow -144 to 504, so the
                // first and last items can reach the centre but not pass it.
                if (!isLoop) {
                    float h = itemHeight();
                    totalScrollY = (int) Math.max(-initPosition * h,
                            Math.min((items.size() - 1 - initPosition) * h, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action land here; less than a quarter item of movement
                // from the down point (18 px at h 72) counts as a tap.
                boolean tap = Math.abs(event.getY() - downY) < itemHeight() / 4;
                // A tap at y 400 in a 504 px view with h 72 is 148 px, 2.06 rows, below the
                // centre, so clickOffset is 144.
                clickOffset = tap ? Math.round(Math.round((event.getY() - getHeight() / 2F) / itemHeight()) * itemHeight()) : 0;
                smoothScroll(tap ? ScrollAction.CLICK : ScrollAction.DRAG);
                break;
        }
        return true;
    }
}
