/*
 * Opens the reminder choice for BELL-1 with bell_push "1", picks the third row and saves it with
 * the nav bar's text button. It then checks that queryBellPush in the fake cloud now returns "2"
 * for the device. Idling the main looper lets the list fill and the click be handled before the
 * next step.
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
public class RemindActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void choosingPhoneCallSavesBellPushTwo() throws Exception {
        cloud.login("13800000104");
        RemindActivity screen = open(RemindActivity.class, "bell_push", "1", "intent_bean", "BELL-1");
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Child 2 is the third row on screen, the phone-call option, which is saved as "2".
        list.getChildAt(2).findViewById(R.id.rl_scenes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.NavBar_RightText).performClick();
        // The screen finishes once the save is done, so the query below sees the new value.
        until(screen::isFinishing);
        assertEquals("2", post("queryBellPush", Map.of("device_id", "BELL-1")).get("bell_push"));
    }
}
