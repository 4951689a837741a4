/*
 * An image button that keeps a checked flag, shows it to drawables as state_checked and to
 * accessibility services, and flips it on every click. The starting value comes from the
 * is_checked attribute. setChecked changes the flag and refreshes the drawable state, which calls
 * back into onCreateDrawableState to merge the checked state in.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.welnetra.common.R;

/**
 * 可选择按钮
 */

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    private boolean mChecked;
    private static final int[] DRAWABLE_STATE_CHECKED = new int[]{
            android.R.attr.state_checked
    };

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        // Uses imageButtonStyle as the default style attribute, so the theme's image button style
        // applies.
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

        // The delegate marks the node as checkable and reports the current value in both
        // accessibility events and node info.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(isChecked());
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                info.setChecked(isChecked());
            }
        });
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);
        mChecked = t.getBoolean(R.styleable.CheckableImageButton_is_checked, false); //默认false
        t.recycle();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing: no drawable refresh and no accessibility event.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            // Accessibility services are told the content changed so they read the checked value
            // again.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mChecked) {
            // Reserves extra slots in the state array so mergeDrawableStates has room to append
            // state_checked.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + DRAWABLE_STATE_CHECKED.length);
            mergeDrawableStates(drawableState, DRAWABLE_STATE_CHECKED);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public boolean performClick() {
        // Toggles on click, before super runs the click, so click listeners already see the new
        // state.
        toggle();
        return super.performClick();
    }
}
