/*
 * Draws an icon in the centre with white rings that grow and fade, repeating while its animator
 * runs. onSizeChanged sets the ring range from the view width and the icon width and rebuilds the
 * animator, which feeds radius and alpha to onDraw. start only works after that first size pass.
 * Detaching cancels the animation and recycles the bitmap; attaching decodes it again and resumes
 * the animation if it had been running.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;

import app.device.util.DensityUtil;

public class CallView extends View {
    private static final String TAG = "CallView";
    private int width, height;
    private Paint paint;
    private Bitmap devBitmap;
    private int bitWidth;
    private int radius, minRadius, maxRadius;
    private ValueAnimator animator;
    private int alphaValue, mStartAlpha = 150;
    private int imageRes = R.drawable.call_icon_lock;
    private boolean resumeOnAttach;

    public CallView(Context context) {
        this(context, null);
    }

    public CallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        devBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.call_icon_lock);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        paint.setColor(ContextCompat.getColor(context, R.color.default_TextColor_White));
    }

    /**
     * Only the bitmap changes here; bitWidth and the ring range keep the old icon's size until the
     * next onSizeChanged.
     */
    public void setImageRes(int res) {
        imageRes = res;
        devBitmap = BitmapFactory.decodeResource(getResources(), res);
    }

    private void initAnimator() {
        animator = ValueAnimator.ofInt(minRadius, maxRadius);
        animator.addUpdateListener(animation -> {
            radius = (int) animation.getAnimatedValue();
            // Alpha falls linearly from 150 toward 0 as the radius nears maxRadius. For example,
            // maxRadius 200 and radius 100 give 150 - 75 = 75.
            alphaValue = mStartAlpha - radius * mStartAlpha / maxRadius;
            invalidate();
        });
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        bitWidth = devBitmap.getWidth();
        // Rings start 6dp outside the icon and stop 12dp inside the view's half width.
        minRadius = bitWidth / 2 + DensityUtil.dp2px(context, 6);
        radius = minRadius;
        maxRadius = width / 2 - DensityUtil.dp2px(context, 12);
        // A resize rebuilds the animator for the new range but starts it again only if it was
        // already running.
        boolean running = animator != null && animator.isStarted();
        if (animator != null)
            animator.cancel();
        initAnimator();
        if (running)
            animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alphaValue);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // Extra rings trail 30dp and 60dp behind the main one once it has grown that far past
        // minRadius, so up to three rings show at once.
        if ((minRadius + DensityUtil.dp2px(context, 30)) <= radius) {
            canvas.drawCircle(width / 2, height / 2, radius - DensityUtil.dp2px(context, 30), paint);
        }
        if ((minRadius + DensityUtil.dp2px(context, 60)) <= radius) {
            canvas.drawCircle(width / 2, height / 2, radius - DensityUtil.dp2px(context, 60), paint);
        }

        canvas.drawBitmap(devBitmap, (width - bitWidth) / 2, (height - devBitmap.getHeight()) / 2, null);


    }

    /**
     * Does nothing before the first onSizeChanged, since the animator is only created there.
     */
    public void start() {
        if (animator != null)
            animator.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (devBitmap.isRecycled())
            devBitmap = BitmapFactory.decodeResource(getResources(), imageRes);
        if (resumeOnAttach && animator != null)
            animator.start();
        resumeOnAttach = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Remembers whether the animation was running so onAttachedToWindow can resume it.
        resumeOnAttach = animator != null && animator.isStarted();
        if (animator != null)
            animator.cancel();
        devBitmap.recycle();
    }
}
