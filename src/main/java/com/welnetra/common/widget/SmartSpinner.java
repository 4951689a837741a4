/*
 * A clickable label that shows the chosen item followed by a down triangle and, on click, lists
 * every item in a popup. setData fills the list and shows its first item, setActivity must be
 * called before a click does anything, and setShowAsPup picks where the popup drops; choosing a
 * row dismisses the popup, relabels the view and calls the listener with the item and its index.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选：显示当前项，点开后在锚点视图下方弹出全部选项，选中后回调文字和位置。
 */
public class SmartSpinner extends TextView implements View.OnClickListener {

    public interface SpinnerListener {
        void onSpinnerSelected(String text, int position);
    }

    /**
     * Filled by copying in setData, so later changes to the caller's list are not seen here.
     */
    private final List<String> data = new ArrayList<>();
    private Activity activity;
    private View anchor;
    private SpinnerListener listener;
    private PopupWindow popup;

    public SmartSpinner(Context context) {
        this(context, null);
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    /** The popup is built on this activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The popup drops down below this view. */
    public void setShowAsPup(View anchor) {
        this.anchor = anchor;
    }

    public void setListener(SpinnerListener listener) {
        this.listener = listener;
    }

    /** Shows the first item; nothing is reported until the user picks one. */
    public void setData(List<String> items) {
        data.clear();
        data.addAll(items);
        setText(data.isEmpty() ? "" : data.get(0) + " \u25BE");
    }

    @Override
    public void onClick(View v) {
        if (data.isEmpty() || activity == null) return;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView item = new TextView(activity);
            item.setText(data.get(i));
            // Padding is in raw pixels, not scaled by density.
            item.setPadding(48, 32, 48, 32);
            item.setOnClickListener(view -> select(position));
            list.addView(item);
        }
        // A new popup is built on each click and the field keeps only the latest, which select
        // dismisses. The last argument makes it focusable; with the background drawable set next,
        // a touch outside the popup closes it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x66000000));
        popup.showAsDropDown(anchor != null ? anchor : this);
    }

    private void select(int position) {
        popup.dismiss();
        setText(data.get(position) + " \u25BE");
        if (listener != null) listener.onSpinnerSelected(data.get(position), position);
    }
}
