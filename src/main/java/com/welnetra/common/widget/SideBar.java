/*
 * Draws 27 index letters, A to Z then #, in equal rows down the view and maps a touch's height to
 * one of them. onTouchEvent keeps the touched row in chosen and, only when the row changes, calls
 * the listener and updates the optional dialog; lifting or cancelling clears both, and onDraw
 * reads chosen to colour that row.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A 到 Z 再加 #，竖排；手指按住或滑过时报告所在字母，并在提示框里放大显示。
 */
public class SideBar extends View {

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    private TextView tvDialog;
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the touched letter while the finger is down. */
    public void setTvDialog(TextView tvDialog) {
        this.tvDialog = tvDialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row from height: in a 540 px view, y = 100 gives 100 / 540 × 27 = 5, so "F". The cast
        // truncates toward zero, so a point just above the top still gives 0, while a point at or
        // below the bottom gives 27 or more and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (tvDialog != null) tvDialog.setVisibility(GONE);
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) listener.onTouchLetterChanged(LETTERS[index]);
            if (tvDialog != null) {
                tvDialog.setText(LETTERS[index]);
                tvDialog.setVisibility(VISIBLE);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF2196F3 : 0xFF666666);
            // Subtracting half of ascent plus descent moves the baseline so each glyph sits
            // vertically centred in its row.
            canvas.drawText(LETTERS[i], getWidth() / 2F, row * (i + 0.5F) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
