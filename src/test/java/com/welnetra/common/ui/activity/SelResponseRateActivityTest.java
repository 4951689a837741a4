/*
 * Checks the response-rate picker on a bell device: tapping the high option sends a move_sensitive
 * value of "3" through the cloud and closes the screen.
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
public class SelResponseRateActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void pickingHighSendsSensitivityThreeAndCloses() throws Exception {
        cloud.login("13800000111");
        // SENSITIVITYSTATUS 1 is the starting value, different from the 3 the tap is expected to
        // send.
        SelResponseRateActivity screen = open(SelResponseRateActivity.class, "intent_bean", device("BELL-8", "B1"), "SENSITIVITYSTATUS", 1);
        screen.findViewById(R.id.ev_high_rate).performClick();
        // lastCommand is read only after the screen has started finishing.
        until(screen::isFinishing);
        assertEquals("3", lastCommand(cloud).get("move_sensitive"));
    }
}
