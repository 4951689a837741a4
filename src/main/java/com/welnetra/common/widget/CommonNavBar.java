/*
 * Builds a title bar entirely in code: a left row of two icons, a centred single-line title, and a
 * right row holding a text and then two icons, all 44 dp high. XML attributes set the first icons,
 * texts and white or dark colouring, and the setWhiteIcon and setDefaultIcon families later reset
 * them together. Every icon and the right text share onClick, which maps the clicked view to a
 * NavAction for the one registered listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;

/**
 * 通用标题栏：左侧两个图标，居中标题，右侧文字与两个图标；点击时报告被点的项。
 */
public class CommonNavBar extends RelativeLayout implements View.OnClickListener {

    /** 标题栏上可点击的项 */
    public enum NavAction {
        LEFT_FIRST, LEFT_SECOND, RIGHT_FIRST, RIGHT_SECOND, RIGHT_TEXT
    }

    public interface NavBarListener {
        void onNavBarClick(NavAction action);
    }

    /**
     * These are the text colours. When the bar paints its own background, WHITE text also selects
     * the primary-colour background and DARK text selects a white one.
     */
    private static final int WHITE = Color.WHITE, DARK = 0xFF333333;

    private final ImageView leftFirst, leftSecond, rightFirst, rightSecond;
    private final TextView title, rightText;
    /** true while neither the layout nor setBG gave a background: the variant then paints one. */
    private boolean ownBackground;
    private NavBarListener listener;
    private ViewHelper viewHolder;

    public CommonNavBar(Context context) {
        this(context, null);
    }

    public CommonNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before anything is added, so it reflects only a background given by the layout or a
        // style.
        ownBackground = getBackground() == null;
        int size = dp(44);
        LinearLayout left = row(ALIGN_PARENT_START);
        leftFirst = icon(left, size);
        leftFirst.setId(R.id.NavBar_LeftFirst);
        leftSecond = icon(left, size);
        LinearLayout right = row(ALIGN_PARENT_END);
        rightText = new TextView(context);
        rightText.setId(R.id.NavBar_RightText);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        rightText.setOnClickListener(this);
        // The text is added first in the right row, so it sits left of rightSecond, which sits
        // left of rightFirst at the end.
        right.addView(rightText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size));
        rightSecond = icon(right, size);
        rightFirst = icon(right, size);
        rightFirst.setId(R.id.NavBar_RightFirst);
        title = new TextView(context);
        title.setId(R.id.NavBar_Title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // The title is centred on the whole bar, independently of the two rows.
        addView(title, lp);
        setMinimumHeight(size);

        // A missing icon attribute reads as 0, which setIcon treats as hidden. A missing text
        // reads as null, which setRightText hides.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonNavBar);
        setIcon(leftFirst, ta.getResourceId(R.styleable.CommonNavBar_nav_left_icon, 0));
        setIcon(leftSecond, ta.getResourceId(R.styleable.CommonNavBar_nav_left_second_icon, 0));
        setIcon(rightFirst, ta.getResourceId(R.styleable.CommonNavBar_nav_right_icon, 0));
        setIcon(rightSecond, ta.getResourceId(R.styleable.CommonNavBar_nav_right_second_icon, 0));
        setRightText(ta.getString(R.styleable.CommonNavBar_nav_right_text));
        setTitle(ta.getString(R.styleable.CommonNavBar_nav_title));
        // nav_white defaults to false, so a bar without it gets dark text and, if it has no
        // background of its own, a white background.
        setTextColors(ta.getBoolean(R.styleable.CommonNavBar_nav_white, false) ? WHITE : DARK);
        ta.recycle();
    }

    private LinearLayout row(int rule) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(row, lp);
        return row;
    }

    private ImageView icon(LinearLayout parent, int size) {
        ImageView v = new ImageView(getContext());
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setOnClickListener(this);
        v.setVisibility(GONE);
        parent.addView(v, new LinearLayout.LayoutParams(size, size));
        return v;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5 and becomes 32.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 0 hides the icon. */
    private void setIcon(ImageView v, int res) {
        v.setImageResource(res);
        v.setVisibility(res == 0 ? GONE : VISIBLE);
    }

    /** White text goes on the primary colour, dark text on white. */
    private void setTextColors(int color) {
        title.setTextColor(color);
        rightText.setTextColor(color);
        // The background is repainted only while ownBackground holds. After setBG, or with a
        // background from the layout, only the text colour changes.
        if (ownBackground) setBackgroundColor(color == WHITE
                ? ContextCompat.getColor(getContext(), R.color.default_colorPrimary) : WHITE);
    }

    /** Helper over the bar's own views. */
    public ViewHelper getViewHolder() {
        // Created on the first call and cached for later calls.
        if (viewHolder == null) viewHolder = new ViewHelper(this);
        return viewHolder;
    }

    public void setOnNavBarClick(NavBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        // Any view that matches none of the four icons is taken as the right text, since only
        // these five views have this listener.
        listener.onNavBarClick(v == leftFirst ? NavAction.LEFT_FIRST : v == leftSecond ? NavAction.LEFT_SECOND
                : v == rightFirst ? NavAction.RIGHT_FIRST : v == rightSecond ? NavAction.RIGHT_SECOND : NavAction.RIGHT_TEXT);
    }

    /** White title and right text, for a coloured bar. */
    public void setWhiteIcon(int leftRes, int rightRes, String title) {
        // setDefaultIcon applies DARK, so setTextColors(WHITE) must come after it to take effect.
        setDefaultIcon(leftRes, rightRes, title);
        setTextColors(WHITE);
    }

    public void setWhiteIcon(int leftRes, String rightText, String title) {
        setDefaultIcon(leftRes, rightText, title);
        setTextColors(WHITE);
    }

    public void setWhiteIcon(String rightText, String title) {
        setWhiteIcon(0, rightText, title);
    }

    /** Dark title and right text, for a light bar. */
    public void setDefaultIcon(int leftRes, int rightRes, String title) {
        setIcon(leftFirst, leftRes);
        setIcon(rightFirst, rightRes);
        // Clears the right text, which is why the String overload sets its text only after calling
        // this.
        setRightText(null);
        setTitle(title);
        setTextColors(DARK);
    }

    public void setDefaultIcon(int leftRes, String rightText, String title) {
        setDefaultIcon(leftRes, 0, title);
        setRightText(rightText);
    }

    /**
     * The other variants leave rightSecond untouched; only this one sets it.
     */
    public void setDefaultIcon(int leftRes, int rightFirstRes, int rightSecondRes, String title) {
        setDefaultIcon(leftRes, rightFirstRes, title);
        setIcon(rightSecond, rightSecondRes);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Takes a colour resource, unlike setTextColors. The next setWhiteIcon or setDefaultIcon call
     * overrides it.
     */
    public void setTitleColor(int colorRes) {
        title.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setBG(int colorRes) {
        // Clears ownBackground so that later colour changes keep this background.
        ownBackground = false;
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightFirst(int res) {
        setIcon(rightFirst, res);
    }

    /** Empty or null hides the right text. */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
