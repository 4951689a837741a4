/*
 * Writes LoopView's scroll offset straight into totalScrollY, asks smoothScroll to settle it, and
 * then checks the index reported to onItemSelectedListener and the selected item's label.
 */
package com.welnetra.common.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The wheel settles on the nearest item and reports it. */
@RunWith(RobolectricTestRunner.class)
public class LoopViewTest {

    @Test
    public void settlesOnTheNearestItemAndReportsIt() throws InterruptedException {
        LoopView wheel = new LoopView(RuntimeEnvironment.getApplication());
        wheel.setWheelStyle(1); // "00" to "23"
        wheel.setCurrentPosition(22);
        // A value of -1 means nothing has been reported yet; the wait loop below runs while it
        // stays negative.
        int[] reported = {-1};
        wheel.onItemSelectedListener = index -> reported[0] = index;

        // 2.6 items down from 22 on a looping wheel: the nearest item is 22 + 3 = 25, i.e. 1.
        float itemHeight = wheel.lineSpacingMultiplier * wheel.maxTextHeight;
        wheel.totalScrollY = Math.round(2.6F * itemHeight);
        wheel.smoothScroll(LoopView.ScrollAction.DRAG);

        // Runs at most 200 rounds. Each round sleeps 10 ms of real time and idles the main looper
        // for 50 ms, so work timed on either clock moves forward.
        for (int i = 0; i < 200 && reported[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, reported[0]);
        assertEquals(1, wheel.getSelectedItem());
        assertEquals("01", wheel.items.get(wheel.getSelectedItem()).getLabel());
    }
}
