/*
 * Taps the low option on the lock volume screen. It checks that the screen closes and that the
 * last command sent sets lock_volume_value to "30".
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
public class LockVolumeActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void pickingLowWritesVolumeThirtyAndCloses() throws Exception {
        cloud.login("13800000102");
        LockVolumeActivity screen = open(LockVolumeActivity.class, "intent_bean", device("LOCK-2", "I9M"));
        screen.findViewById(R.id.tv_volume_low).performClick();
        // Waiting for the screen to finish puts the command check after the write.
        until(screen::isFinishing);
        // The volume is sent as the string "30", not a number, so the assert compares strings.
        assertEquals("30", lastCommand(cloud).get("lock_volume_value"));
    }
}
