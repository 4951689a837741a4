/*
 * Builds a horizontal settings row in code: an optional icon, a title with an optional second
 * line, a dot, right text or an inline edit field, an optional image, then a switch or an arrow.
 * The ev_type attribute decides which trailing controls are visible. Type 0 shows right text and
 * the arrow, type 1 right text and the switch, and type 2 only the edit field. A one-pixel divider
 * is drawn along the bottom unless it is turned off.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

/**
 * 设置条目：图标、标题（可带说明）、右侧文字或输入框、右侧图片、开关或箭头。
 * 开关被点时只回调想要的新状态，由调用者 setSwitchIsOpen 决定是否切换。
 */
public class EntryView extends LinearLayout {

    public interface EntryListener {
        void onSwitchChanged(View view, boolean isOpen);
    }

    /**
     * Values of ev_type. 0 has no constant and means a plain row with an arrow.
     */
    private static final int TYPE_SWITCH = 1, TYPE_EDIT = 2;

    private final TextView leftText, rightText, arrow;
    /** Second line under the title (setTwoText). */
    public final TextView tvTips;
    private final EditText editText;
    private final ImageView icon, rightImage, switchView;
    private final View dot;
    private final Paint dividerPaint = new Paint();
    /**
     * switchOpen changes only through setSwitchIsOpen. showDivider is read in onDraw.
     */
    private boolean switchOpen, showDivider;
    private EntryListener listener;

    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(52));
        setPadding(dp(16), 0, dp(16), 0);
        // LinearLayout skips onDraw by default, and the divider is drawn there.
        setWillNotDraw(false);
        dividerPaint.setColor(0xFFE5E5E5);

        icon = new ImageView(context);
        addView(icon, new LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(8), 0, dp(8), 0);
        leftText = text(texts, 0xFF333333, 15);
        tvTips = text(texts, 0xFF999999, 12);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dot = new View(context);
        dot.setBackground(shape(0xFFF44336));
        addView(dot, new LayoutParams(dp(8), dp(8)));
        rightText = new TextView(context);
        rightText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightText.setTextColor(0xFF999999);
        // The right text and the edit field both take weight 1 with zero width. Whichever is
        // visible fills the space after the title and pushes the trailing controls to the right
        // edge.
        addView(rightText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightImage = new ImageView(context);
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView = new ImageView(context);
        // Reports the opposite of the stored state but leaves switchOpen as it is.
        switchView.setOnClickListener(v -> {
            if (listener != null) listener.onSwitchChanged(this, !switchOpen);
        });
        addView(switchView, new LayoutParams(dp(44), dp(24)));
        arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextSize(20);
        arrow.setTextColor(0xFFBBBBBB);
        arrow.setPadding(dp(8), 0, 0, 0);
        addView(arrow);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
        int type = ta.getInt(R.styleable.EntryView_ev_type, 0);
        int iconRes = ta.getResourceId(R.styleable.EntryView_ev_icon, 0);
        icon.setImageResource(iconRes);
        // A resource id of 0 means the attribute is absent; the icon is then GONE and takes no
        // space.
        icon.setVisibility(iconRes == 0 ? GONE : VISIBLE);
        setLeftText(ta.getString(R.styleable.EntryView_ev_left_text));
        setSubText(ta.getString(R.styleable.EntryView_ev_sub_text));
        setRightText(ta.getString(R.styleable.EntryView_ev_right_text));
        editText.setHint(ta.getString(R.styleable.EntryView_ev_hint));
        // The divider is shown unless the layout turns it off.
        showDivider = ta.getBoolean(R.styleable.EntryView_ev_show_divider, true);
        ta.recycle();
        // The dot and the right image start hidden for every type. isShowDot and setRightImage
        // reveal them.
        dot.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        rightText.setVisibility(type == TYPE_EDIT ? GONE : VISIBLE);
        editText.setVisibility(type == TYPE_EDIT ? VISIBLE : GONE);
        switchView.setVisibility(type == TYPE_SWITCH ? VISIBLE : GONE);
        arrow.setVisibility(type == 0 ? VISIBLE : GONE);
        // Gives the switch its closed-track image even when the switch is hidden.
        setSwitchIsOpen(false);
    }

    private TextView text(LinearLayout parent, int color, int sp) {
        TextView v = new TextView(getContext());
        v.setTextColor(color);
        v.setTextSize(sp);
        parent.addView(v);
        return v;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        // The 12dp radius fully rounds the ends of the 44×24dp switch track. On the 8dp dot the
        // radius exceeds half the side, so the dot draws as a circle.
        d.setCornerRadius(dp(12));
        d.setColor(color);
        return d;
    }

    private int dp(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 52dp at density
        // 2.625 gives 136.5 + 0.5, which is 137.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 1px line along the last row, starting after the left padding and running to the right
        // edge.
        if (showDivider) canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
    }

    public void setListener(EntryListener listener) {
        this.listener = listener;
    }

    /** Green track when open, grey when closed. */
    public void setSwitchIsOpen(boolean open) {
        switchOpen = open;
        // A new drawable is made per call, coloured by the new state.
        switchView.setImageDrawable(shape(open ? 0xFF4CAF50 : 0xFFCCCCCC));
    }

    public boolean isChecked() {
        return switchOpen;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    private void setSubText(String text) {
        tvTips.setText(text);
        // Null or empty hides the line, so the row gives up its height.
        tvTips.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** An empty title keeps the current one; the second line is hidden when empty. */
    public void setTwoText(String title, String tips) {
        if (!TextUtils.isEmpty(title)) setLeftText(title);
        setSubText(tips);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setInputLength(int length) {
        // Replaces every input filter already set on the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setRightImage(int res) {
        rightImage.setImageResource(res);
        // Setting an image also makes it visible.
        isShowRightImage(true);
    }

    public void isShowRightImage(boolean show) {
        rightImage.setVisibility(show ? VISIBLE : GONE);
    }

    public void isShowDot(boolean show) {
        dot.setVisibility(show ? VISIBLE : GONE);
    }

    public void closeRightMore() {
        // Only hides the arrow; nothing in this class shows it again.
        arrow.setVisibility(GONE);
    }

    public void showDivider(boolean show) {
        showDivider = show;
        invalidate();
    }
}
