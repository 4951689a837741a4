/*
 * Reserves room on the right of the input for a cross drawn over the text. The cross shows only
 * while the field is focused and not empty, and releasing a touch near that right end clears the
 * text. markShown() is the one test shared by drawing and touch handling, so the cross and its hit
 * area always appear and vanish together.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input with a clear mark (a grey ×) at its right end while it has focus and text; tapping the
 * mark empties the input.
 */
public class EditTextWithDel extends EditText {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the cross's cell in pixels (20dp). The constructor also adds it to the right padding
     * so text never runs under the cross.
     */
    private final float markSize;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        markSize = 20 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF999999);
        paint.setStrokeWidth(markSize / 8);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) markSize, getPaddingBottom());
    }

    private boolean markShown() {
        return isFocused() && length() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!markShown()) return;
        // getScrollX() is added because the canvas follows the text's horizontal scroll, which
        // keeps the cross at the visible right edge. r is half an arm's length, for example 5dp
        // for a 20dp mark.
        float cx = getScrollX() + getWidth() - markSize, cy = getHeight() / 2F, r = markSize / 4;
        canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
        canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is 1.5 mark sizes wide, wider than the drawn cross. Only the release is
        // taken, and returning true stops the tap from also reaching the normal text handling.
        if (event.getAction() == MotionEvent.ACTION_UP && markShown() && event.getX() > getWidth() - markSize * 1.5F) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
