/*
 * Picks the stay option on a doorbell's motion-detect screen, opened with PRI_PUSH 1, and follows
 * the value. It checks the command sent to the device and the result handed back on back press.
 * Then it checks that the settings screen reads the value back and passes it on when opening the
 * detect screen again.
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
public class MoveDetectActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** "stay" reaches the doorbell, and its settings read it back as the mode the notify screen opens with. */
    @Test
    public void pickingStayNotifySavesModeTwoAndReturnsIt() throws Exception {
        cloud.login("13800000107");
        MoveDetectActivity screen = open(MoveDetectActivity.class, "intent_bean", device("BELL-4", "B1"), "PRI_PUSH", 1);
        screen.findViewById(R.id.tv_stay_notify).performClick();
        // selectedMode turns 2 only after the pick is handled, so the command checks follow this
        // wait.
        until(() -> screen.selectedMode == 2);
        // The newest command is the last in the cloud's list; its device_id shows it went to this
        // doorbell.
        assertEquals("BELL-4", cloud.cloud.commands().get(cloud.cloud.commands().size() - 1).get("device_id"));
        // The mode is sent as the string "2".
        assertEquals("2", lastCommand(cloud).get("pri_push"));
        screen.onBackPressed();
        // -1 as default makes a missing extra fail rather than match.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("MOVE_SELECTED", -1));

        LockSettingsActivity settings = open(LockSettingsActivity.class, "intent_bean", device("BELL-4", "B1"));
        // priPush holds the string "2" read from the device's settings. The tap waits for it so
        // the started intent carries the saved mode.
        until(() -> "2".equals(settings.priPush));
        settings.findViewById(R.id.tv_detection_notify).performClick();
        assertEquals(2, shadowOf(settings).getNextStartedActivity().getIntExtra("PRI_PUSH", -1));
    }
}
