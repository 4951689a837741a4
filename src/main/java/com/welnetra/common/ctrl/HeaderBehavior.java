/*
 * Places a view inside a CoordinatorLayout under the first child and records nested vertical
 * scroll steps. CoordinatorLayout links the child to the view with id app_bar, calls onLayoutChild
 * to place it, and calls the nested-scroll callbacks while a descendant scrolls; the latest
 * pre-scroll delta is kept in scrollDy.
 */
package com.welnetra.common.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welnetra.common.R;

import androidx.core.view.ViewCompat;

import app.frame.core.util.Logger;

public class HeaderBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Signed pixel delta of the latest nested pre-scroll; each call overwrites it, and it is not
     * reset when scrolling stops.
     */
    public int scrollDy;

    public HeaderBehavior() {
    }

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Any view with id app_bar becomes a dependency, so this behavior is told whenever that
        // view changes.
        if (dependency != null && dependency.getId() == R.id.app_bar) {
            return true;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        Logger.info("HeaderBehavior", "onDependentViewChanged");
        return true;
    }

    /**
     * Compares axes by equality, so a scroll that reports both axes together is declined.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        // 仅响应垂直方向的滚动
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        Logger.info("HeaderBehavior", "onNestedPreScroll dx: " + dx + "  dy: " + dy);
        // The delta is only stored; consumed is left untouched, so the scrolling view keeps all of
        // it.
        scrollDy = dy;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        View firstChild = parent.getChildAt(0);
        View lastChild = parent.getChildAt(parent.getChildCount() - 1);
        // After normal layout the child is pushed down by the first child's bottom: with a bottom
        // of 200 px, a child laid out at top 0 ends at top 200.
        ViewCompat.offsetTopAndBottom(child, firstChild.getBottom());
        // The last child is pulled up by the child's measured height, so a 100 px child moves it
        // 100 px upward.
        ViewCompat.offsetTopAndBottom(lastChild, -child.getMeasuredHeight());
        return true;
    }
}
