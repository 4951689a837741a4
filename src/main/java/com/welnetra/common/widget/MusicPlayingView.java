/*
 * Draws three bars in the 1st, 3rd and 5th fifths of the width. While playing, each onDraw
 * advances a frame counter and schedules another draw 60ms later, so the animation drives itself.
 * stop() ends the rescheduling, resets the frame and leaves every bar at 30% height.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * "Now playing" mark: three bars that rise and fall while started and stand still when stopped.
 */
public class MusicPlayingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    /**
     * Advances by one per drawn frame while playing; stop() resets it to 0.
     */
    private int frame;

    public MusicPlayingView(Context context) {
        this(context, null);
    }

    public MusicPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setPointColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void start() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 5F;
        for (int i = 0; i < 3; i++) {
            // Each bar is 7 frames ahead of the previous one, so the bars move out of step.
            // Dividing by 6 makes one cycle about 37.7 frames, roughly 2.3 s at 60ms per frame.
            double phase = (frame + i * 7) / 6.0;
            // While playing, the height swings between 10% and 100% of the view.
            float level = playing ? (float) (0.55 + 0.45 * Math.sin(phase)) : 0.3F;
            canvas.drawRect(w * (2 * i), getHeight() * (1 - level), w * (2 * i + 1), getHeight(), paint);
        }
        if (playing) {
            frame++;
            // Continues only while playing, so after stop() the next draw schedules nothing
            // further.
            postInvalidateDelayed(60);
        }
    }
}
