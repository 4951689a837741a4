/*
 * Draws one row of day names in equal columns, each centred in its column and on the view's
 * mid-height; the column count follows the array given to setWeekString.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 日历表头：一行七个星期名，等宽居中。
 */
public class WeekDayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] weekString = {"S", "M", "T", "W", "T", "F", "S"};

    public WeekDayView(Context context) {
        this(context, null);
    }

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF666666);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setWeekString(String[] weekString) {
        this.weekString = weekString;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the layout; the wanted height is 2.5 times the text size, e.g. 13 sp at
        // scale 2 gives 26 px text and a 65 px row, within the limit of the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 2.5F), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = getWidth() / (float) weekString.length;
        float y = getHeight() / 2F - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < weekString.length; i++) {
            canvas.drawText(weekString[i], column * (i + 0.5F), y, paint);
        }
    }
}
