/*
 * Checks the camera switch screen. Turning cruise on sends a command with cruise set to 1, and a
 * reopened screen reads it back as on. Tracking then cannot be turned on: the switch stays off and
 * no command is sent. flip, open and lastCommand come from Screens.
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
public class SwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Cruise switched on reaches the camera, reads back on when the screen opens again, and then blocks tracking. */
    @Test
    public void cruiseOnIsSentToTheCameraAndThenBlocksTracking() throws Exception {
        cloud.login("13800000124");
        SwitchActivity screen = open(SwitchActivity.class, "intent_string", Bound.device(cloud, "CAM-PTZ", "Q2"));
        EntryView cruise = screen.findViewById(R.id.ev_cruise);
        until(() -> cloud.cloud.commands().size() == 1 && app.device.util.DialogHelper.getInstance().loadingDialog == null); // the tracking query, and the cruise read (its spinner closed): no stale reply undoes the switch
        // The wait above ensures this flip is not undone by a late reply to the earlier reads.
        flip(cruise);
        until(cruise::isChecked);
        assertEquals(1L, lastCommand(cloud).get("cruise"));

        SwitchActivity again = open(SwitchActivity.class, "intent_string", Bound.device(cloud, "CAM-PTZ", "Q2"));
        EntryView shown = again.findViewById(R.id.ev_cruise);
        // Three commands: the first screen's query, the cruise change, and the reopened screen's
        // tracking query.
        until(() -> shown.isChecked() && cloud.cloud.commands().size() == 3); // and its tracking query
        EntryView track = again.findViewById(R.id.ev_track);
        flip(track);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The switch snaps back off.
        assertFalse(track.isChecked());
        // The count is unchanged from before the flip, so tracking sent nothing to the camera.
        assertEquals(3, cloud.cloud.commands().size());
    }
}
