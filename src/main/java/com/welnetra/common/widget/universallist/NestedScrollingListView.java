/*
 * Makes a ListView pass its vertical drag movement to a nested-scrolling parent through a
 * NestedScrollingChildHelper, before and after its own scrolling, and then lets ListView handle
 * the touch as usual. onTouchEvent keeps the last finger y and a running window offset for one
 * gesture, and clears them on ACTION_DOWN. Each move event opens and closes its own nested scroll.
 * Every other NestedScrollingChild method here forwards to the one shared helper.
 */
package com.welnetra.common.widget.universallist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedScrollingListView extends ListView implements NestedScrollingChild {
    /**
     * The helper fills this with how far this view moved in its window during a dispatch; index 1,
     * the vertical part, is read after each dispatch.
     */
    private final int[] mScrollOffset = new int[2];
    /**
     * dispatchNestedPreScroll fills this with the distance the parent consumed; index 1 is taken
     * off the move delta.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Sum of window shifts in the current gesture, added to each incoming event so ListView sees
     * coordinates as if the view had not moved; reset on ACTION_DOWN.
     */
    private int mNestedOffsetY;
    /**
     * Previous finger y, corrected for window shifts, used to compute each move delta.
     */
    private int mLastY;
    private NestedScrollingChildHelper mScrollingChildHelper;

    public NestedScrollingListView(Context context) {
        super(context);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Lazily creates the single helper that all the nested-scroll calls share.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (mScrollingChildHelper == null) {
            mScrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return mScrollingChildHelper;
    }


    private void init() {
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        // The raw y is read before the offset below is applied, so deltas are measured in
        // unshifted coordinates.
        int y = (int) event.getY();

        // Applies the gesture's accumulated offset to the event before super.onTouchEvent sees it.
        event.offsetLocation(0, mNestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: a last y of 300 and a current y of 280 give
                // 20.
                int deltaY = mLastY - y;

                int oldY = getScrollY();

                // A nested scroll is started and stopped around each single move event, not once
                // per gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                // The parent is offered the delta first. What it consumed is removed from deltaY,
                // and its window shift is folded into the event and the running offset.
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    event.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }

                // Subtracts the latest window shift so the next delta is not inflated by the
                // view's own movement.
                mLastY = y - mScrollOffset[1];

                // Only downward finger moves reach dispatchNestedScroll. newScrollY is clamped at
                // 0, so with oldY 0 and deltaY -12 the consumed part is 0 and all -12 is passed as
                // unconsumed.
                if (deltaY < 0) {
                    int newScrollY = Math.max(0, oldY + deltaY);
                    int unconsumedDeltaY = deltaY - (newScrollY - oldY);

                    if (dispatchNestedScroll(0, newScrollY - oldY, 0, unconsumedDeltaY, mScrollOffset)) {
                        event.offsetLocation(0, mScrollOffset[1]);
                        mNestedOffsetY += mScrollOffset[1];
                        mLastY -= mScrollOffset[1];
                    }
                }

                stopNestedScroll();

                break;

            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mNestedOffsetY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                break;
        }

        // ListView still receives every event, shifted as above, and its result is returned.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    // Does nothing: neither the helper's nor the view's enabled flag is changed here.
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {}
}
