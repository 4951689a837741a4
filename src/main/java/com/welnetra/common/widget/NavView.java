/*
 * Shows a row of five check boxes from the nav_view layout, set up from BottomNavView XML
 * attributes and addressed by position 0 to 4. The constructors chain to the three-argument one.
 * It inflates the layout into this view through a ViewHelper, then initAttrs reads every attribute
 * and passes it to init, which applies text, icon, padding, visibility, colors and size to each
 * box and makes this view their click listener. Later calls find a box by position through the
 * resId table. onClick turns a box click into a position and a selected flag for the single
 * registered CheckedChangeListener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welnetra.common.R;

import app.device.util.DensityUtil;
import framework.adapter.ViewHelper;

public class NavView extends LinearLayout implements View.OnClickListener {

    private final static String TAG = "NavView";
    /**
     * The only listener notified by onClick; while it is null, clicks still flip the box but no
     * one is told.
     */
    private CheckedChangeListener mListener;
    /**
     * Created by the constructor before initAttrs runs; every later lookup of a box or a line goes
     * through it.
     */
    private ViewHelper viewHolder;
    /**
     * Maps a position to a box id, with index 0 as radio_button_0 and so on. Every position-based
     * method therefore accepts only 0 to 4 and throws ArrayIndexOutOfBoundsException for any other
     * value.
     */
    private int[] resId = {R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3, R.id.radio_button_4};

    public NavView(Context context) {
        this(context, null);
    }

    public NavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come first, because init, reached from initAttrs, finds the five boxes
        // through viewHolder.
        viewHolder = ViewHelper.create(context, R.layout.nav_view, this);
        initAttrs(context, attrs);
    }

    private void init(Context context, String text_0, String text_1, String text_2, String text_3, String text_4,
                      Drawable icon_0, Drawable icon_1, Drawable icon_2, Drawable icon_3,
                      Drawable icon_4, float iconPadding, ColorStateList mTextStateColor,
                      boolean iconShow_0, boolean iconShow_1, boolean iconShow_2, boolean iconShow_3, boolean iconShow_4,
                      float text_size) {
        viewHolder.setShow(R.id.radio_button_0, iconShow_0);
        viewHolder.setShow(R.id.radio_button_1, iconShow_1);
        viewHolder.setShow(R.id.radio_button_2, iconShow_2);
        viewHolder.setShow(R.id.radio_button_3, iconShow_3);
        viewHolder.setShow(R.id.radio_button_4, iconShow_4);
        ((CheckBox) viewHolder.getView(R.id.radio_button_0)).setCompoundDrawablePadding((int) iconPadding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_1)).setCompoundDrawablePadding((int)iconPadding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_2)).setCompoundDrawablePadding((int)iconPadding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_3)).setCompoundDrawablePadding((int)iconPadding);
        ((CheckBox) viewHolder.getView(R.id.radio_button_4)).setCompoundDrawablePadding((int)iconPadding);
        // 设置图标点击事件
        viewHolder.setOnClick(R.id.radio_button_0, this);
        viewHolder.setOnClick(R.id.radio_button_1, this);
        viewHolder.setOnClick(R.id.radio_button_2, this);
        viewHolder.setOnClick(R.id.radio_button_3, this);
        viewHolder.setOnClick(R.id.radio_button_4, this);
        // 设置文字
        viewHolder.setText(R.id.radio_button_0, text_0);
        viewHolder.setText(R.id.radio_button_1, text_1);
        viewHolder.setText(R.id.radio_button_2, text_2);
        viewHolder.setText(R.id.radio_button_3, text_3);
        viewHolder.setText(R.id.radio_button_4, text_4);
        viewHolder.setImageDrawable(R.id.radio_button_0, icon_0);
        viewHolder.setImageDrawable(R.id.radio_button_1, icon_1);
        viewHolder.setImageDrawable(R.id.radio_button_2, icon_2);
        viewHolder.setImageDrawable(R.id.radio_button_3, icon_3);
        viewHolder.setImageDrawable(R.id.radio_button_4, icon_4);
        if (mTextStateColor != null) {
            viewHolder.setTextColors(R.id.radio_button_0, mTextStateColor);
            viewHolder.setTextColors(R.id.radio_button_1, mTextStateColor);
            viewHolder.setTextColors(R.id.radio_button_2, mTextStateColor);
            viewHolder.setTextColors(R.id.radio_button_3, mTextStateColor);
            viewHolder.setTextColors(R.id.radio_button_4, mTextStateColor);
        }
        viewHolder.setTextSize(R.id.radio_button_0, text_size);
        viewHolder.setTextSize(R.id.radio_button_1, text_size);
        viewHolder.setTextSize(R.id.radio_button_2, text_size);
        viewHolder.setTextSize(R.id.radio_button_3, text_size);
        viewHolder.setTextSize(R.id.radio_button_4, text_size);
    }

    /** 获取属性值 */
    private void initAttrs(Context context, AttributeSet attrs) {
        // attrs is null when the view is built from the one-argument constructor; each read below
        // then falls back to its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomNavView);
        // 读取传入的文字
        String text_0 = typedArray.getString(R.styleable.BottomNavView_text_0);
        String text_1 = typedArray.getString(R.styleable.BottomNavView_text_1);
        String text_2 = typedArray.getString(R.styleable.BottomNavView_text_2);
        String text_3 = typedArray.getString(R.styleable.BottomNavView_text_3);
        String text_4 = typedArray.getString(R.styleable.BottomNavView_text_4);
        // 读取传入的图片
        Drawable icon_0 = typedArray.getDrawable(R.styleable.BottomNavView_icon_0);
        Drawable icon_1 = typedArray.getDrawable(R.styleable.BottomNavView_icon_1);
        Drawable icon_2 = typedArray.getDrawable(R.styleable.BottomNavView_icon_2);
        Drawable icon_3 = typedArray.getDrawable(R.styleable.BottomNavView_icon_3);
        Drawable icon_4 = typedArray.getDrawable(R.styleable.BottomNavView_icon_4);
        // iconPadding
        float iconPadding = typedArray.getDimension(R.styleable.BottomNavView_icon_padding, DensityUtil.dipToPx(context, 1.0F));
        // Color
        ColorStateList mTextStateColor = typedArray.getColorStateList(R.styleable.BottomNavView_text_color);
        boolean iconShow_0 = typedArray.getBoolean(R.styleable.BottomNavView_icon_0_show, true);
        boolean iconShow_1 = typedArray.getBoolean(R.styleable.BottomNavView_icon_1_show, true);
        boolean iconShow_2 = typedArray.getBoolean(R.styleable.BottomNavView_icon_2_show, true);
        boolean iconShow_3 = typedArray.getBoolean(R.styleable.BottomNavView_icon_3_show, true);
        boolean iconShow_4 = typedArray.getBoolean(R.styleable.BottomNavView_icon_4_show, true);
        // Without a text_size attribute the default is DensityUtil.dipToPx(context, 3.0F), the
        // same conversion used for the 1.0F padding default.
        float text_size = typedArray.getDimension(R.styleable.BottomNavView_text_size, DensityUtil.dipToPx(context, 3.0F));
        init(context, text_0, text_1, text_2, text_3, text_4, icon_0, icon_1, icon_2, icon_3, icon_4, iconPadding, mTextStateColor, iconShow_0, iconShow_1, iconShow_2, iconShow_3, iconShow_4, text_size);
        // Recycled only after every value has been read and passed on; the array must not be used
        // after this.
        typedArray.recycle();
    }

    /**
     * The parameter resId is a drawable id and shadows the field, so this.resId is needed to find
     * the box.
     */
    public void setImage(int postion, int resId) {
        viewHolder.setImageDrawable(this.resId[postion], getResources().getDrawable(resId));
    }

    /**
     * Hides a box's label by setting its text size to zero rather than changing its visibility.
     * Nothing here restores the old size, so setText alone does not bring the label back.
     */
    public void setTextVisib(int postion) {
        ((CheckBox) viewHolder.getView(this.resId[postion])).setTextSize(0);
    }

    public void setText(int position, CharSequence value) {
        viewHolder.setText(this.resId[position], value);
    }

    public void setTextStateColor(int position, ColorStateList textColor) {
        viewHolder.setTextColors(this.resId[position], textColor);
    }

    /**
     * Uses GONE, not INVISIBLE, so a hidden box also stops taking space in the layout.
     */
    public void setVisib(int position, boolean flag) {
        viewHolder.getView(this.resId[position]).setVisibility(flag ? VISIBLE : GONE);
    }

    public void setEnabled(int position, boolean flag) {
        viewHolder.getView(this.resId[position]).setEnabled(flag);
    }

    public void showTopLine(boolean visib) {
        viewHolder.setShow(R.id.top_line, visib);
    }

    public void showBotLine(boolean visib) {
        viewHolder.setShow(R.id.bot_line, visib);
    }

    /**
     * Needs existing layout params, which getLayoutParams returns once the view has been added to
     * a parent or given params; the height is in pixels.
     */
    public void setParams(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void setCheck(int position, boolean isCheck) {
        ((CheckBox) viewHolder.getView(this.resId[position])).setChecked(isCheck);
    }

    public boolean isCheck(int position) {
        return ((CheckBox) viewHolder.getView(this.resId[position])).isChecked();
    }

    /**
     * Has the same effect as setEnabled(position, isEnable); it changes state and returns nothing.
     */
    public void isEnable(int position, boolean isEnable) {
        viewHolder.getView(this.resId[position]).setEnabled(isEnable);
    }

    /**
     * Only false has an effect, setting the text size of all five boxes to zero; true leaves them
     * as they are.
     */
    public void isShowText(boolean isShow) {
        if (!isShow){
            setTextVisib(0);
            setTextVisib(1);
            setTextVisib(2);
            setTextVisib(3);
            setTextVisib(4);
        }
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // Inverts the checked state. If the box has already toggled itself, as a CompoundButton
        // does before calling its click listener, this undoes that toggle, so the box changes only
        // when setCheck is called.
        checkBox.setChecked(!checkBox.isChecked());
        int vId = v.getId();
        // Example with that self-toggle: box 2 is unchecked and clicked. The click checks it, the
        // line above unchecks it again, and the listener receives (2, true), the state the user
        // asked for.
        if (mListener != null) {
            if (R.id.radio_button_0 == vId) {
                mListener.onCheckedChanged(0, !((CheckBox)v).isChecked());
            } else if (R.id.radio_button_1 == vId) {
                mListener.onCheckedChanged(1, !((CheckBox)v).isChecked());
            } else if (R.id.radio_button_2 == vId) {
                mListener.onCheckedChanged(2, !((CheckBox)v).isChecked());
            } else if (R.id.radio_button_3 == vId) {
                mListener.onCheckedChanged(3, !((CheckBox)v).isChecked());
            } else if (R.id.radio_button_4 == vId) {
                mListener.onCheckedChanged(4, !((CheckBox)v).isChecked());
            }
        }
    }

    /**
     * position is 0 to 4 from onClick; select is the negation of the box's state after onClick has
     * inverted it.
     */
    public interface CheckedChangeListener {
        void onCheckedChanged(int position, boolean select);
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnCheckedChangeListener(CheckedChangeListener mListener) {
        this.mListener = mListener;
    }

}
