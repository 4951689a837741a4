/*
 * Draws a line chart of sensor readings on a canvas: an x axis in hours, a y axis split into
 * dashed horizontal bands, labels for both axes, a title and unit at the top left, and a polyline
 * through the readings. Constructor setup reads styling from XML. onSizeChanged then runs
 * calculationUnit to turn the view size into pixels per x unit and per y band. onDraw uses those
 * sizes in drawCoordinate, drawText and drawDataLines. All three share one Paint and set its
 * color, style and path effect before each use. Callers supply the indicator type, the y range and
 * the readings through the public setters.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;

import app.frame.core.util.Logger;

import app.device.util.DensityUtil;
import app.device.touch.AirIndicator;
import app.device.touch.SensorData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticalChartView extends View {

    /***
     * 数据类型
     */
    private String dataType;

    /****
     * 数据类型文字大小
     */
    private float dataTypeSize;

    /*****
     * 单位文字
     */
    private String unitText;

    /****
     * 类型颜色
     */
    private int typeColor;

    /***
     * 单位颜色
     */
    private int unitColor;

    /***
     * 单位文字大小
     */
    private float unitSize;

    /***
     * 文字颜色
     */
    private int textColor;

    /***
     * 文字大小
     */
    private float textSize;

    /***
     * 坐标轴颜色
     */
    private int coordinateColor;

    /***
     * 坐标轴线宽
     */
    private float coordinateWidth;

    /***
     * 数据线颜色
     */
    private int dataLineColor;

    /***
     * x轴间隔
     */
    private int intervalX;

    /***
     * y轴间隔
     */
    private int intervalY;

    /***
     * x轴坐标范围
     */
    private int coordinateX;

    /***
     * y轴坐标范围
     */
    private float coordinateY;

    /****
     * y轴坐标轴最小值
     */
    private int coordinateMinY;
    /***
     * 坐标轴画笔
     */
    private Paint mCoordinatePaint;

    /***
     * 文字绘制偏移
     */
    private int mTextOffset;

    /**
     * 数据文字偏移
     */
    private int dataTextOffset;

    /****
     * 坐标起点偏移
     */
    private int mOffSetX;

    /***
     * 坐标分割线PathEffect
     */
    private PathEffect pathEffect;

    /***
     * 文字矩形框
     */
    private Rect mTextRect;

    /***
     * 传感器数据集合
     */
    private List<SensorData> datas;
    /***
     * 数据值path
     */
    private Path dataPath;

    /****
     * 传感器类型
     */
    private AirIndicator type = AirIndicator.PM25;

    /*****
     * 总共X轴单位
     */
    private int mSumX;
    /*****
     * 总共Y轴单位
     */
    private float mSumY;

    /***
     * Y轴单位刻度
     */
    private float mUnitHeight;

    /***
     * X轴单位刻度
     */
    private float mUnitWidth;

    private Context context;

    /***
     *  数值格式化
     */
    private DecimalFormat decimal;

    private static final String TAG = "StatisticalChartView";

    public StatisticalChartView(Context context) {
        this(context, null);
    }
    public StatisticalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttrs must run before initView, because initView then replaces the title and unit read
     * from XML with the name and unit of the default PM25 type.
     */
    public StatisticalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs);
        initView(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatisticalChartView);
        dataType = a.getString(R.styleable.StatisticalChartView_sc_data_type);
        // The fallback sizes given to getDimension are used as raw pixel values, not converted
        // from sp or dp.
        dataTypeSize = a.getDimension(R.styleable.StatisticalChartView_sc_data_type_text_size, 14.f);
        unitText = a.getString(R.styleable.StatisticalChartView_sc_unit_text);

        typeColor = a.getColor(R.styleable.StatisticalChartView_sc_type_color, ContextCompat.getColor(context, R.color.live_feed_color));
        unitColor = a.getColor(R.styleable.StatisticalChartView_sc_unit_color, ContextCompat.getColor(context, R.color.live_feed_color));

        unitSize = a.getDimension(R.styleable.StatisticalChartView_sc_unit_text_size, 12.f);
        textColor = a.getColor(R.styleable.StatisticalChartView_sc_text_color, ContextCompat.getColor(context, R.color.live_feed_color));

        textSize = a.getDimension(R.styleable.StatisticalChartView_sc_text_size, 12.f);
        coordinateColor = a.getColor(R.styleable.StatisticalChartView_sc_coordinate_color, ContextCompat.getColor(context, R.color.live_feed_color));
        coordinateWidth = a.getDimension(R.styleable.StatisticalChartView_sc_coordinate_width, 2);
        dataLineColor = a.getColor(R.styleable.StatisticalChartView_sc_data_line_color, ContextCompat.getColor(context, R.color.live_feed_color));
        // intervalX is the number of hours per x step and must be nonzero, because calculationUnit
        // divides integers by it.
        intervalX = a.getInteger(R.styleable.StatisticalChartView_sc_interval_x, 1);
        // intervalY is the number of horizontal bands on the y axis, not a value step; the value
        // per band is derived later as mSumY.
        intervalY = a.getInteger(R.styleable.StatisticalChartView_sc_interval_y, 1);
        coordinateX = a.getInteger(R.styleable.StatisticalChartView_sc_coordinate_x, 24);
        // The top of the y range is read as an integer but kept as a float, so setCoordinateY can
        // later store a fractional value after dividing by the type's unit offset.
        coordinateY = a.getInteger(R.styleable.StatisticalChartView_sc_coordinate_y, 30);
        a.recycle();
    }

    private void initView(Context context) {
        // This switches the view to a software layer whenever it is hardware accelerated, and
        // onDraw checks again on every frame.
        if (isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        dataType = type.getTypeName();
        unitText = type.getTypeUnit();
        datas = new ArrayList<>();
        mCoordinatePaint = new Paint();
        mCoordinatePaint.setAntiAlias(true);
        // Dash pattern of 6 px drawn then 6 px skipped, applied only to the horizontal grid lines.
        pathEffect = new DashPathEffect(new float[]{6, 6}, 0);
        mTextRect = new Rect();
        dataPath = new Path();
        // Used only for HCHO and TVOC axis labels: it keeps at least one decimal, rounds half up
        // to two, so 0.125 becomes "0.13" and 0.1 stays "0.1".
        decimal = new DecimalFormat("0.0#");
        decimal.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        //绘制坐标轴
        drawCoordinate(canvas);
        //绘制文字
        drawText(canvas);
        //绘制数据曲线
        drawDataLines(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every draw depends on the unit sizes computed here, so they are recomputed whenever the
        // view's size changes.
        calculationUnit(w, h);
    }

    /*****
     * 计算X、Y坐标轴单位值
     *
     * @param width  大小
     * @param height 高度
     */
    private void calculationUnit(int width, int height) {
        mOffSetX = DensityUtil.dp2px(context,12);
        mTextOffset = DensityUtil.dp2px(context,24);
        dataTextOffset =  DensityUtil.dp2px(context, 50);
        // Integer division: 24 hours with intervalX 3 gives 8 steps, and any remainder hours get
        // no step of their own. mSumY is the value each y band covers, for example (30 - 0) / 1 =
        // 30.
        mSumX = coordinateX / intervalX;
        mSumY = (coordinateY - coordinateMinY) / intervalY;
        // The usable width is what is left after padding, the label margin, the start offset, a
        // further 6 dp gap and one axis line width for each of the mSumX + 1 ticks. If the offsets
        // come to 72, 36 and 18 px on a 1080 px view with no padding and 2 px lines, the result is
        // (1080 - 72 - 36 - 18 - 50) / 24 ≈ 37.67 px per step.
        mUnitWidth = (width - getPaddingStart() - getPaddingEnd() - mTextOffset - mOffSetX -
                DensityUtil.dp2px(context,6) - (mSumX + 1) * coordinateWidth) / mSumX;
        // The height of each band excludes the top area kept for the title (dataTextOffset), the
        // bottom label margin, a 6 dp gap and one line width per band. The grid lines, labels and
        // data points all step upward by mUnitHeight + coordinateWidth.
        mUnitHeight = (height - dataTextOffset - getPaddingTop() - getPaddingBottom() - mTextOffset - DensityUtil.dp2px(context, 6) - intervalY * coordinateWidth) / intervalY;

    }


    /****
     * 绘制坐标轴
     * @param canvas
     */
    private void drawCoordinate(Canvas canvas) {
        mCoordinatePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCoordinatePaint.setColor(coordinateColor);
        mCoordinatePaint.setPathEffect(null);
        mCoordinatePaint.setStrokeWidth(coordinateWidth);

        //x轴
        //X轴是从底部开始往右，坐标原点是从底部开始往上
        canvas.drawLine(getPaddingStart() + mTextOffset, getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                getMeasuredWidth() - getPaddingEnd(), getMeasuredHeight() - getPaddingBottom() - mTextOffset, mCoordinatePaint);
        //y轴
        canvas.drawLine(getPaddingStart() + mTextOffset, getMeasuredHeight() - getPaddingBottom() - mTextOffset,
                getPaddingStart() + mTextOffset, getPaddingTop()+dataTextOffset, mCoordinatePaint);

        //x轴刻度
        for (int i = 0; i <= mSumX; i++) {
            // Draws mSumX + 1 short ticks below the x axis, starting mOffSetX to the right of the
            // y axis. Tick i sits at i * mUnitWidth, the same x used for label i and for a reading
            // at that hour.
            canvas.drawLine(getPaddingStart() + mTextOffset + mOffSetX + mUnitWidth * i, getMeasuredHeight() - getPaddingBottom() - mTextOffset + DensityUtil.dp2px(context, 3),
                    getPaddingStart() + mTextOffset + mOffSetX + i * mUnitWidth, getMeasuredHeight() - getPaddingBottom() - mTextOffset, mCoordinatePaint);
        }
        //坐标分割线
        mCoordinatePaint.setPathEffect(pathEffect);
        //y轴刻度
        for (int i = 1; i < intervalY + 1; i++) {
            // Starts at i = 1 because the x axis already marks band 0. Line i is i * (mUnitHeight
            // + coordinateWidth) above the axis, the same height as y label i.
            canvas.drawLine(getPaddingStart() + mTextOffset, getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * i - i * mUnitHeight
                    , getMeasuredWidth() - getPaddingEnd(), getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * i - i * mUnitHeight, mCoordinatePaint);
        }

    }

    /****
     * 绘制数据曲线
     * @param canvas
     */
    private void drawDataLines(Canvas canvas) {
        mCoordinatePaint.setColor(dataLineColor);
        mCoordinatePaint.setStyle(Paint.Style.STROKE);
        mCoordinatePaint.setPathEffect(null);
        // Reset on each draw so points from earlier frames or earlier data sets do not stay in the
        // path. With an empty list an empty path is drawn.
        dataPath.reset();
        if (!datas.isEmpty()) {
            Logger.info(TAG, "coordinateY: " + coordinateY + "  intervalY: " + intervalY );
            for (int i = 0; i < datas.size(); i++) {
                SensorData reading = datas.get(i);
                // valueX is measured in x steps, so a reading at 6 hours with intervalX 3 sits two
                // steps right of the first tick.
                float valueX = reading.getLogHours() / (float) intervalX;
                // valueY comes back in band units, not pixels: 1.0 lands on the first dashed line
                // and 0 on the x axis, because the next lines scale it the same way the grid lines
                // are placed.
                float valueY = reading.getDeviation((coordinateY - coordinateMinY), intervalY, coordinateMinY, type);

                Logger.info(TAG, "valueX: " + valueX + "  valueY: " + valueY+ "  hcho: " + reading.getHcho() );
                if (i == 0) {
                    // The first reading opens the path and each later reading is joined to the one
                    // before it in list order. The list is not sorted by time here.
                    dataPath.moveTo(getPaddingStart() + mTextOffset + mOffSetX + valueX * mUnitWidth, getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY  - valueY * mUnitHeight );
                } else {
                    dataPath.lineTo(getPaddingStart() + mTextOffset + mOffSetX  + valueX * mUnitWidth, getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * valueY - valueY * mUnitHeight );
                }
            }
        }
        canvas.drawPath(dataPath, mCoordinatePaint);

    }

    /***
     * 绘制文字
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        for (int i = 0; i <= mSumX; i++) {
            // Labels read as hours, for example intervalX 3 gives "0h", "3h", "6h", and so on.
            String txt = intervalX * i + "h";
            mCoordinatePaint.setColor(textColor);
            mCoordinatePaint.setTextSize(textSize);
            mCoordinatePaint.setPathEffect(null);
            mCoordinatePaint.getTextBounds(txt, 0, txt.length(), mTextRect);
            // Each label is centered on its tick by subtracting half its measured width, with its
            // baseline at the bottom padding edge.
            canvas.drawText(txt, getPaddingStart() + mTextOffset  + mOffSetX - mTextRect.width() / 2 + i * mUnitWidth, getMeasuredHeight() - getPaddingBottom(), mCoordinatePaint);
        }

        // The width of the type's data type text, measured at the text size set in the loop above,
        // is the right edge for the y labels, so they line up right-aligned against it.
        mCoordinatePaint.getTextBounds(type.getDataType(), 0, type.getDataType().length(), mTextRect);
        int maxTextWidth = mTextRect.width();

        for (int i = 0; i <= intervalY; i++) {
            String txt = "";
            // Label i shows the value at grid line i: with a minimum of 10, mSumY 20 and intervalY
            // 2, the labels are 10, 30 and 50.
            float value = (mSumY * i) + coordinateMinY;
            if (type == AirIndicator.HCHO || type == AirIndicator.TVOC)
                txt = decimal.format(value);
            else
                txt = String.valueOf(Math.round(value));

            mCoordinatePaint.setColor(textColor);
            mCoordinatePaint.setTextSize(textSize);
            mCoordinatePaint.setPathEffect(null);
            mCoordinatePaint.getTextBounds(txt, 0, txt.length(), mTextRect);

            // Adding half the text height centers the label vertically on its grid line.
            canvas.drawText(txt, getPaddingStart() + maxTextWidth - mTextRect.width(), getMeasuredHeight() - getPaddingBottom() - mTextOffset - coordinateWidth * i - i * mUnitHeight + mTextRect.height() / 2, mCoordinatePaint);
        }

        // The title and unit are drawn only when both are non-empty. The unit goes below the title
        // with an 8 dp gap under the title's measured height.
        if (!TextUtils.isEmpty(dataType) && !TextUtils.isEmpty(unitText)) {
            mCoordinatePaint.setTextSize(dataTypeSize);
            mCoordinatePaint.setColor(typeColor);
            mCoordinatePaint.setPathEffect(null);
            mCoordinatePaint.getTextBounds(dataType, 0, dataType.length(), mTextRect);
            canvas.drawText(dataType, getPaddingStart(), getPaddingTop() + mTextRect.height() + DensityUtil.dp2px(context, 6), mCoordinatePaint);

            int tempHeight = mTextRect.height() + DensityUtil.dp2px(context, 8);
            mCoordinatePaint.setTextSize(unitSize);
            mCoordinatePaint.setColor(unitColor);
            mCoordinatePaint.getTextBounds(unitText, 0, unitText.length(), mTextRect);
            canvas.drawText(unitText, getPaddingStart(), getPaddingTop() + tempHeight + mTextRect.height(), mCoordinatePaint);
        }

    }


    public void setDataType(String dataType){
        this.dataType = dataType;
        invalidate();
    }

    public void setUnitText(String unitText){
        this.unitText = unitText;
        invalidate();
    }

    public void setCoordinateY(float coordinateY){
        // The given maximum is divided by the current type's unit offset, so setType should be
        // called before this. It recomputes the unit sizes from the measured size, which is zero
        // before the first layout, and it does not redraw by itself.
        this.coordinateY = coordinateY / type.getUnitOffset();
        calculationUnit(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * This changes only the field. mSumY and the unit sizes stay the same until the next
     * setCoordinateY or size change, so call this before setCoordinateY.
     */
    public void setCoordinateMinY(int coordinateMinY){
        this.coordinateMinY = coordinateMinY;
    }

    /**
     * This resets the title and unit to the type's own values, replacing anything set through
     * setDataType or setUnitText.
     */
    public void setType(AirIndicator type) {
        this.type = type;
        this.dataType = type.getTypeName();
        this.unitText = type.getTypeUnit();
        invalidate();
    }

    /**
     * The readings are copied into the view's own list, so later changes to the caller's list do
     * not show until setData is called again.
     */
    public void setData(List<SensorData> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        invalidate();
    }
}
