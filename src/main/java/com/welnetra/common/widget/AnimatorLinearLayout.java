/*
 * A LinearLayout that collapses to its first child's height, and expands back to its full height,
 * when that child is touched, by animating its own layout height. onLayout records both heights
 * once, from the first layout that has a child, and attaches a touch listener to child 0. Each
 * ACTION_DOWN on that child flips isClick and, if auto animation is on, runs open2CloseAnimator.
 * That drives a ValueAnimator that rewrites the layout params height on every frame.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.frame.core.util.Logger;

/**
 * 添加动画的LinearLayout
 */

public class AnimatorLinearLayout extends LinearLayout {
    private static final String TAG = "AnimatorLinearLayout";
    private int childViewHeight;
    private int moveHeight;
    /**
     * Starts true, so the first tap flips it to false and collapses. For example, with a 48px
     * child in a 200px layout, the first tap animates 200 to 48 and the second 48 to 200.
     */
    private boolean isClick = true;
    private boolean isAutoAnimator = true;
    private Context context;

    public void setAutoAnimator(boolean autoAnimator) {
        isAutoAnimator = autoAnimator;
    }

    public AnimatorLinearLayout(Context context) {
        this(context, null);
    }

    public AnimatorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Logger.i(TAG, "onMeasure width: " + width + "  height: " + height);
        // 对子View尺寸进行测量
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else if (MeasureSpec.AT_MOST == heightModeSpec) {
            int childHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                childHeight += child.getMeasuredHeight();
            }
            Logger.i(TAG, "onMeasure childHeight: " + childHeight);
            setMeasuredDimension(width, childHeight);
        } else {
            setMeasuredDimension(width, height);
        }

    }


    /**
     * 触摸子视图，额外添加动画效果
     */
    private boolean childTouchEvent(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = !isClick;
            if (isAutoAnimator) {
                open2CloseAnimator(isClick);
            }
            // Returning true consumes the down event, so the child's own onTouchEvent does not get
            // it.
            return true;
        }
        return false;
    }

    /**
     * Public so callers can animate directly when auto animation is off. It does not update
     * isClick, so a later tap toggles from the stored value.
     */
    public void open2CloseAnimator(boolean isOpen) {
        if (isOpen) {
            createValueAnimator(childViewHeight, moveHeight);
        } else {
            createValueAnimator(moveHeight, childViewHeight);
        }
    }

    /**
     * 创建高度动画
     */
    private void createValueAnimator(int fromValue, int toValue) {
        ValueAnimator animatorValue = ValueAnimator.ofFloat(fromValue, toValue);
        animatorValue.setInterpolator(new AccelerateInterpolator());
        // 添加更新回调监听
        animatorValue.addUpdateListener((animation) -> {
            float value = (float) animation.getAnimatedValue();
            Logger.i(TAG, "Animator value: " + value);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Writing the height and calling setLayoutParams on each frame triggers a new layout
            // pass, which is how the size actually changes.
            layoutParams.height = (int) value;
            setLayoutParams(layoutParams);
        });
        animatorValue.setDuration(300);// 设置动画执行时长
        animatorValue.start();// 动画开始执行
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.i(TAG, "onLayout");
        View childView = getChildAt(0);
        if (childView != null) {
            // The heights are captured only while childViewHeight is still 0, because later
            // layouts run at the animated height and would overwrite the full height.
            if (childViewHeight == 0) {
                childViewHeight = childView.getMeasuredHeight();
                moveHeight = getMeasuredHeight();
            }
            Logger.i(TAG, "onMeasure childViewHeight: " + childViewHeight + "  moveHeight: " + moveHeight);
            childView.setOnTouchListener((v, event) -> childTouchEvent(v, event));
        }
    }
}
