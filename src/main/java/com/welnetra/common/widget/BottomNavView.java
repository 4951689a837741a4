/*
 * A four-tab bottom bar built from radio buttons inflated from bottom_nav_view. Each tab's text,
 * icon and visibility, plus a shared text color, come from XML attributes. The constructor
 * inflates first; initAttrs then reads the attributes, and init applies them and registers this
 * view as the radio group's listener. Checked changes come back through onCheckedChanged, which
 * turns the button id into a tab index from 0 to 3 for the one registered OnTabSelectedListener.
 * The query methods read the checked state of single buttons.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;

/**
 * 底部导航
 */

public class BottomNavView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private ViewHelper viewHolder;

    private OnTabSelectedListener mListener;

    /**
     * Maps tab index to radio button id. setItemTabCheck indexes it directly, so a position
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private int[] mResId = {R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3};


    public BottomNavView(Context context) {
        this(context, null);
    }

    public BottomNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before initAttrs, because init looks up the radio buttons through
        // viewHolder.
        viewHolder = ViewHelper.create(context, R.layout.bottom_nav_view, this);
        initAttrs(context, attrs);
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomNavView);


        String text_0 = ta.getString(R.styleable.BottomNavView_text_0);
        String text_1 = ta.getString(R.styleable.BottomNavView_text_1);
        String text_2 = ta.getString(R.styleable.BottomNavView_text_2);
        String text_3 = ta.getString(R.styleable.BottomNavView_text_3);

        Drawable icon0 = ta.getDrawable(R.styleable.BottomNavView_icon_0);
        Drawable icon1 = ta.getDrawable(R.styleable.BottomNavView_icon_1);
        Drawable icon2 = ta.getDrawable(R.styleable.BottomNavView_icon_2);
        Drawable icon3 = ta.getDrawable(R.styleable.BottomNavView_icon_3);
        ColorStateList textColor = ta.getColorStateList(R.styleable.BottomNavView_text_color);

        // Each tab is shown unless its show attribute is explicitly false.
        boolean icon0Show = ta.getBoolean(R.styleable.BottomNavView_icon_0_show, true);
        boolean icon1Show = ta.getBoolean(R.styleable.BottomNavView_icon_1_show, true);
        boolean icon2Show = ta.getBoolean(R.styleable.BottomNavView_icon_2_show, true);
        boolean icon3Show = ta.getBoolean(R.styleable.BottomNavView_icon_3_show, true);

        init(context, text_0, text_1, text_2, text_3, icon0, icon1, icon2, icon3, textColor
                , icon0Show, icon1Show, icon2Show, icon3Show);

        // The typed array is recycled only after init, once every value has been read out of it.
        ta.recycle();
    }


    /**
     * 商城状态
     */
    public boolean isMallCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_1)).isChecked();
    }


    /**
     * 我的状态
     */
    public boolean isMineCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_3)).isChecked();
    }

    /**
     * 消息状态
     */
    public boolean isMsgCheck() {
        return ((RadioButton) viewHolder.getView(R.id.radio_button_2)).isChecked();
    }

    public void setVisDot(boolean isVis) {
        viewHolder.setVisible(R.id.dot_tips, isVis);
    }

    /**
     * Enables or disables only the fourth tab, index 3.
     */
    public void isEnable(boolean isEnable) {
        viewHolder.getView(R.id.radio_button_3).setEnabled(isEnable);
    }

    private void init(Context context, String text_0, String text_1, String text_2, String text_3
            , Drawable drawable0, Drawable drawable1, Drawable drawable2, Drawable drawable3, ColorStateList stateList
            , boolean show_0, boolean show_1, boolean show_2, boolean show_3) {

        viewHolder.setOnCheckedChangeListener(R.id.radio_layout, this);
        viewHolder.setVisible(R.id.radio_button_0, show_0);
        viewHolder.setVisible(R.id.radio_button_1, show_1);
        viewHolder.setVisible(R.id.radio_button_2, show_2);
        viewHolder.setVisible(R.id.radio_button_3, show_3);

        viewHolder.setText(R.id.radio_button_0, text_0);
        viewHolder.setText(R.id.radio_button_1, text_1);
        viewHolder.setText(R.id.radio_button_2, text_2);
        viewHolder.setText(R.id.radio_button_3, text_3);

        viewHolder.setIcon(R.id.radio_button_0, drawable0);
        viewHolder.setIcon(R.id.radio_button_1, drawable1);
        viewHolder.setIcon(R.id.radio_button_2, drawable2);
        viewHolder.setIcon(R.id.radio_button_3, drawable3);

        // Without a text_color attribute, the buttons keep the color from the layout.
        if (stateList != null) {
            viewHolder.setTextColor(R.id.radio_button_0, stateList);
            viewHolder.setTextColor(R.id.radio_button_1, stateList);
            viewHolder.setTextColor(R.id.radio_button_2, stateList);
            viewHolder.setTextColor(R.id.radio_button_3, stateList);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no listener registered, tab changes are dropped; an id outside the four buttons is
        // ignored as well.
        if (mListener != null) {
            if (R.id.radio_button_0 == checkedId) {
                mListener.onTabSelected(0);
            } else if (R.id.radio_button_1 == checkedId) {
                mListener.onTabSelected(1);
            } else if (R.id.radio_button_2 == checkedId) {
                mListener.onTabSelected(2);
            } else if (R.id.radio_button_3 == checkedId) {
                mListener.onTabSelected(3);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void setOnCheckedChangeListener(OnTabSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置回到首页tab选中
     */
    public void setHomeTab() {
        // Checking a button inside the RadioGroup fires onCheckedChanged, so a registered listener
        // hears onTabSelected(0) unless tab 0 was already checked.
        viewHolder.setChecked(R.id.radio_button_0, true);
    }

    public void setItemTabCheck(int position) {
        // Goes through the same RadioGroup callback as a tap, so the listener receives the
        // position, for example 2 for radio_button_2.
        viewHolder.setChecked(mResId[position], true);
    }
}
