/*
 * An AppCompatImageView whose setPaused stops or starts its current drawable when that drawable is
 * Animatable; any other drawable, or none, is left as it is.
 */
package com.dzs.projectframe.widget.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that plays its animated drawable, and can pause it. */
public class GifView extends AppCompatImageView {

    public GifView(Context context) { super(context); }

    public GifView(Context context, AttributeSet attrs) { super(context, attrs); }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setPaused(boolean paused) {
        Drawable d = getDrawable();
        // instanceof is false for null, so a view with no drawable returns here too.
        if (!(d instanceof Animatable)) return;
        if (paused) ((Animatable) d).stop();
        else ((Animatable) d).start();
    }
}
