/*
 * Draws a fixed-width column of hour labels from 00:00 to 24:00 every two hours, with a vertical
 * divider at its right edge that starts one row down. onMeasure fixes the size at 48 dp wide and
 * 14 rows of 39 dp tall. onLayout records the height and the row height, and onDraw paints the
 * labels and the line from those values with the paints set up at construction.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;

import lib.frame.base.util.SizeUtil;

/**计划任务左侧时间栏
 */
public class PlanWeekLeftView extends View {

    private String TAG = PlanWeekLeftView.class.getName();
    private Paint timeTextPaint = new Paint();
    private Paint timeLinePaint = new Paint();
    private Context mContext;
    private float rowH;
    /**
     * Must divide 24 for the last label to read 24:00; with 2, the loop in drawTimeText draws 24 /
     * 2 + 1 = 13 labels.
     */
    private int time = 2;//时间间隔（小时）
    private int viewWidth, viewHeight;

    public PlanWeekLeftView(Context context) {
        super(context);
        mContext = context;
        initPaints();
    }

    /**
     * Color, alignment and size of the paints are set in initPaints(), which every constructor
     * calls.
     */
    public PlanWeekLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaints();
    }

    private void initPaints() {
        timeTextPaint.setAntiAlias(true);//设置抗锯齿
        timeTextPaint.setColor(getResources().getColor(R.color.default_UnClick1));//字体颜色
        timeTextPaint.setTextAlign(Paint.Align.CENTER);//居中绘制
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.s11));//字体大小
        timeLinePaint.setAntiAlias(true);//设置抗锯齿
        timeLinePaint.setStrokeWidth(1);//线的粗细
        timeLinePaint.setColor(getResources().getColor(R.color.default_LineColor));//线的颜色
    }

    public PlanWeekLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaints();
    }
    //绘制时间文字
    private void drawTimeText(Canvas canvas) {
        for (int i = 0; i < (24  / time) + 1; i++) {
            String clock = String.format("%02d:00", i *time);
            // x is the same for every label; with centered text, it puts each label's center at 48
            // dp minus the width of 00:00, plus 15 px.
            float x = SizeUtil.dipToPx(48) - getTextWidth(timeTextPaint, "00:00") + 15;

            // y is a baseline, so label i sits at the bottom of row i + 1, and 24:00 lands 13 rows
            // down.
            float y = rowH * (i + 1);

            canvas.drawText(clock, x, y, timeTextPaint);
        }
    }

    //绘制时间分割线
    private void drawTimeVercatilLine(Canvas canvas) {
        // Drawn at the same x as the measured width, from the first label row down to the bottom
        // of the view.
        float startX = SizeUtil.dipToPx(48);
        float startY = rowH;
        float endX = SizeUtil.dipToPx(48);
        float endY = viewHeight;
        canvas.drawLine(startX, startY, endX, endY, timeLinePaint);
    }
    /**
     * 获取文字占用的宽度
     */

    public static int getTextWidth(Paint paint, String text) {
        // Null or empty text measures 0. Each character's width is rounded up before summing, so
        // the result can exceed the true width by up to one pixel per character.
        if (text != null && text.length() > 0) {
            int stringLength = text.length();
            float[] widths = new float[stringLength];
            paint.getTextWidths(text, widths);
            int textWidth = 0;
            for (int i = 0; i < stringLength; i++) {
                textWidth += (int) Math.ceil(widths[i]);
            }
            return textWidth;
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeText(canvas);
        drawTimeVercatilLine(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored for drawTimeVercatilLine, which needs the final height.
        viewHeight = getHeight();
        viewWidth = getWidth();
        rowH = SizeUtil.dipToPx(39);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 14 rows are 13 label rows plus one below the last baseline. rowH is cast to int before
        // the multiply and is set here as well as in onLayout.
        rowH = SizeUtil.dipToPx(39);
        // The fixed size replaces whatever super measured, so the parent's width and height specs
        // are not honoured.
        setMeasuredDimension(SizeUtil.dipToPx(48), (int) rowH * 14);
    }
}
