package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The day's time ruler of the record screen: an event time puts the centre line there, and each
 * finished drag reports the hour block (0 to 23) and the time under the centre line.
 */
public class TimeScrollview extends TimeRuleView {

    public interface ScrollListener {
        void onScroll(int surfaceIndex, int surfaceHour, int surfaceMin, int surfaceSec);

        void onScrollFinish(int surfaceIndex, int surfaceHour, int surfaceMin, int surfaceSec);
    }

    public TimeScrollview(Context context) {
        this(context, null);
    }

    public TimeScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void eventTime(int hour, int min, int sec) {
        setCurrentTime(hour * 3600 + min * 60 + sec);
    }

    public void setScrollListener(ScrollListener listener) {
        setOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeScrolling(int time) {
                listener.onScroll(time / 3600, time / 3600, time % 3600 / 60, time % 60);
            }

            @Override
            public void onTimeChangeFinished(int time) {
                listener.onScrollFinish(time / 3600, time / 3600, time % 3600 / 60, time % 60);
            }
        });
    }
}
