/*
 * Feeds MotionEvents straight into PatternLockerView.onTouchEvent and records every listener
 * callback as a string, so the whole sequence is checked in one assertion. Cells are numbered row
 * by row, so on the 300 px grid a path along the top row and then down to the middle of the right
 * column reads 0, 1, 2, 5.
 */
package com.welnetra.common.widget.patternlocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.core.widget.pattern.PatternChangedListener;

/** The locker reports the cells the finger passes, then clears itself. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockerViewTest {

    private static void touch(PatternLockerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both its down time and event time, with meta state
        // 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // Recycling returns the event to the pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void reportsTheCellsDrawnInOrderAndThenClears() {
        PatternLockerView view = new PatternLockerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300); // cells of 100 px, centres at 50, 150, 250
        List<String> events = new ArrayList<>();
        view.setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStarted(PatternLockerView v) {
                events.add("start");
            }

            @Override
            public void onProgress(PatternLockerView v, List<Integer> hitList) {
                events.add("progress " + hitList);
            }

            @Override
            public void onComplete(PatternLockerView v, List<Integer> hitList) {
                events.add("complete " + hitList);
                // The test marks the pattern through updateStatus inside onComplete, before the
                // clear that follows is awaited.
                v.updateStatus(true);
            }

            @Override
            public void onCleared(PatternLockerView v) {
                events.add("cleared");
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);      // cell 0
        touch(view, MotionEvent.ACTION_MOVE, 100, 50);     // between cells: nothing
        touch(view, MotionEvent.ACTION_MOVE, 150, 55);     // cell 1
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);     // cell 1 again: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);     // cell 2
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);    // cell 5
        touch(view, MotionEvent.ACTION_UP, 250, 150);
        // Moves between cells and back onto cell 1 add no progress entry, and lifting the finger
        // reports the same list as complete.
        assertEquals(List.of("start", "progress [0]", "progress [0, 1]", "progress [0, 1, 2]",
                "progress [0, 1, 2, 5]", "complete [0, 1, 2, 5]"), events);

        // The clear is delayed on the main looper; idling one second lets it run, so cleared is
        // the last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("cleared", events.get(events.size() - 1));
    }
}
