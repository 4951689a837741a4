/*
 * Lets the user draw a pattern by touching cells of a 3×3 grid, numbered 0 to 8 row by row. A
 * press clears any earlier pattern and starts one, each move adds the cell under the finger if it
 * is not already in the list, and lifting reports the finished list and schedules a clear one
 * second later. Listeners receive copies of the list, with events in the order started, progress
 * per added cell, complete, cleared.
 */
package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.device.core.widget.pattern.PatternChangedListener;
import app.device.core.widget.pattern.PatternListener;

/**
 * 手势密码：3x3 个圆点，按 0 到 8 逐行编号，手指划过即连上；抬起后报告连上的点，
 * 一秒后自动清除。
 */
public class PatternLockerView extends View {

    private static final long CLEAR_DELAY = 1000L;

    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bound to the main looper, so the delayed clear runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearTask = this::clear;
    private PatternChangedListener listener;
    private boolean isError;
    private float touchX, touchY;
    private boolean touching;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(PatternChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Adapts the other listener type by forwarding each event to its matching method.
     */
    public void setOnPatternChangedListener(final PatternListener l) {
        setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStarted(PatternLockerView view) {
                l.onPatternStart(view);
            }

            @Override
            public void onProgress(PatternLockerView view, List<Integer> hits) {
                l.onPatternDetected(view, hits);
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hits) {
                l.onPatternChanged(view, hits);
            }

            @Override
            public void onCleared(PatternLockerView view) {
                l.onPatternCleared(view);
            }
        });
    }

    /** true draws the current pattern in the error colour until it is cleared. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3F;
    }

    private float cx(int index) {
        return (getWidth() - 3 * cellSize()) / 2 + (index % 3 + 0.5F) * cellSize();
    }

    private float cy(int index) {
        return (getHeight() - 3 * cellSize()) / 2 + (index / 3 + 0.5F) * cellSize();
    }

    /** The cell whose circle (a third of the cell wide on each side) holds the point, or -1. */
    private int hitCell(float x, float y) {
        // The hit radius is a third of the cell: in a 300 px view a cell is 100 px, cell 4 is
        // centred at (150, 150), and a touch within about 33 px of that counts.
        float r = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - cx(i), y - cy(i)) <= r) return i;
        }
        return -1;
    }

    private void clear() {
        // Drops a pending delayed clear, so a clear forced by a new press is not followed by a
        // second one from the old pattern.
        handler.removeCallbacks(clearTask);
        hitList.clear();
        isError = false;
        invalidate();
        if (listener != null) listener.onCleared(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during the one-second wait clears at once, so onCleared comes before
                // onStarted.
                if (!hitList.isEmpty()) clear();
                touching = true;
                if (listener != null) listener.onStarted(this);
                addHit();
                break;
            case MotionEvent.ACTION_MOVE:
                addHit();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A gesture that touched no cell reports nothing and schedules no clear.
                if (!hitList.isEmpty()) {
                    if (listener != null) listener.onComplete(this, new ArrayList<>(hitList));
                    handler.postDelayed(clearTask, CLEAR_DELAY);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addHit() {
        int cell = hitCell(touchX, touchY);
        // Each cell can appear only once, and a cell the finger passes between two touch samples
        // is added only if a sampled point falls inside its circle.
        if (cell < 0 || hitList.contains(cell)) return;
        hitList.add(cell);
        if (listener != null) listener.onProgress(this, new ArrayList<>(hitList));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = cellSize() / 3;
        int color = isError ? 0xFFF44336 : 0xFF2196F3;
        paint.setStrokeWidth(r / 6);
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            // Hit cells are filled at full radius; the rest are drawn as outlines at half radius.
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hit ? color : 0xFFCCCCCC);
            canvas.drawCircle(cx(i), cy(i), hit ? r : r / 2, paint);
        }
        paint.setColor(color);
        // Joins the hit cells in the order they were added.
        for (int i = 1; i < hitList.size(); i++) {
            int a = hitList.get(i - 1), b = hitList.get(i);
            canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
        }
        // While the finger is down, a line follows it from the last hit cell.
        if (touching && !hitList.isEmpty()) {
            int last = hitList.get(hitList.size() - 1);
            canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
        }
    }
}
