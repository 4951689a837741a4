/*
 * Keeps a single selection among RadioButtons at any depth beneath this layout. As each direct
 * child is added, watch() walks its subtree and puts a checked listener on every RadioButton it
 * finds. When a button becomes checked, the group walks its whole tree unchecking all other
 * RadioButtons, then reports the checked button's id.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested layouts (e.g. two rows of two): checking one
 * unchecks the others and reports its id.
 */
public class RadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private boolean updating;

    public RadioGroup(Context context) {
        this(context, null);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Fires only for direct children and sees only the buttons already inside that
                // child at that moment.
                watch(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void watch(View view) {
        // Replaces any checked-change listener the button already had.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(this::onButtonChecked);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) watch(group.getChildAt(i));
        }
    }

    private void onButtonChecked(CompoundButton button, boolean checked) {
        // Uncheck events, including those set off by uncheckOthers, are ignored. The flag also
        // blocks re-entry while the walk is running.
        if (!checked || updating) return;
        updating = true;
        uncheckOthers(this, button);
        updating = false;
        // Called after the other buttons are unchecked, so the group is consistent when the
        // listener runs. The id is the button's view id.
        if (listener != null) listener.onCheckedChanged(this, button.getId());
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        // Compared by identity, so only the button that fired stays checked.
        if (view instanceof RadioButton && view != checked) {
            ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) uncheckOthers(group.getChildAt(i), checked);
        }
    }
}
