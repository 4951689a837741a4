/*
 * Moves itself with translationY instead of scrolling its content. A touch that starts in the top
 * strip is taken from the children and drags the layout between 0 and half its height. On release
 * or cancel, it animates to the nearer end and reports the state if it changed.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A sheet over the room picture: dragged by its top 48dp, it slides down by up to half its height
 * and snaps to the top (state 0) or the bottom (state 1); each change of state is reported.
 */
public class ScrollLinearLayout extends LinearLayout {

    public interface ScrollListener {
        void onScrollStateChanged(int scrollState);
    }

    private ScrollListener listener;
    private float downY, startTranslation;
    /**
     * 0 at the top, 1 at the bottom. It is updated when the release decides, before the animation
     * finishes.
     */
    private int state;

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    private float maxOffset() {
        return getHeight() / 2F;
    }

    private boolean onTopStrip(MotionEvent event) {
        return event.getY() < 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes only downs in the strip, so touches elsewhere reach the children.
        return event.getAction() == MotionEvent.ACTION_DOWN && onTopStrip(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false declines the gesture, so no later events of it arrive here.
                if (!onTopStrip(event)) return false;
                // Raw Y is used because translating the view also moves its local coordinates.
                downY = event.getRawY();
                startTranslation = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0 through half the height. For example, with height 800, a 500px drag
                // from the top stops at 400.
                setTranslationY(Math.max(0, Math.min(maxOffset(), startTranslation + event.getRawY() - downY)));
                break;
            default:
                // Also covers ACTION_CANCEL and any other action. The threshold is half the
                // maximum. For example, with height 800, a translation of 250 is above 200, so the
                // state becomes 1 and the layout animates to 400.
                int newState = getTranslationY() > maxOffset() / 2 ? 1 : 0;
                animate().translationY(newState * maxOffset()).start();
                if (newState != state) {
                    state = newState;
                    if (listener != null) listener.onScrollStateChanged(state);
                }
                break;
        }
        return true;
    }
}
