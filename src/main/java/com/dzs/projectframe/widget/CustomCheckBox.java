package com.dzs.projectframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that shows a checked/unchecked state through its selected state (e.g. show password). */
public class CustomCheckBox extends AppCompatImageView {

    public CustomCheckBox(Context context) { super(context); }

    public CustomCheckBox(Context context, AttributeSet attrs) { super(context, attrs); }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
