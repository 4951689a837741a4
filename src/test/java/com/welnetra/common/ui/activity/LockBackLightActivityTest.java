/*
 * Checks that dragging the backlight bar of a bound lock to its right end and releasing it sends
 * the bar's maximum to the cloud as display_light_value. The test logs in, opens
 * LockBackLightActivity with a device bean from Bound.device, and waits for the lock's starting
 * level. It then feeds a down, move and up touch sequence and waits until lastCommand reports the
 * value.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class LockBackLightActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void releasingTheBarWritesTheBacklightLevel() throws Exception {
        cloud.login("13800000321");
        LockBackLightActivity screen = open(LockBackLightActivity.class, "intent_bean", Bound.device(cloud, "LOCK-LIGHT", "S50"));
        until(() -> screen.seekBar.getProgress() == 50); // a new lock's own level, before anyone set one
        View bar = screen.seekBar;
        // All three events share downTime t and have rising event times, as a real gesture does.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // The move goes to width minus one, the last pixel inside the bar, so progress reaches the
        // maximum.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        // getMax is an int and is wrapped in a Long because equals never matches an Integer
        // against a Long.
        until(() -> Long.valueOf(screen.seekBar.getMax()).equals(lastCommand(cloud).get("display_light_value")));
    }
}
