package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line at a time from a list; every three seconds the line slides up and the next one comes
 * in from below, back to the first after the last.
 */
public class VerticalMarqueeView extends TextView {

    private static final long INTERVAL = 3000L, SLIDE = 300L;

    private final List<String> lines = new ArrayList<>();
    private final Runnable next = this::next;
    private int index;

    public VerticalMarqueeView(Context context) {
        this(context, null);
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void startWithList(List<String> list) {
        removeCallbacks(next);
        lines.clear();
        lines.addAll(list);
        index = 0;
        setText(lines.isEmpty() ? "" : lines.get(0));
        if (lines.size() > 1) postDelayed(next, INTERVAL);
    }

    private void next() {
        index = (index + 1) % lines.size();
        animate().translationY(-getHeight()).alpha(0).setDuration(SLIDE).withEndAction(() -> {
            setText(lines.get(index));
            setTranslationY(getHeight());
            animate().translationY(0).alpha(1).setDuration(SLIDE).withEndAction(null).start();
        }).start();
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
