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

    @Test
    public void motionTrackingOnIsSentAndThenBlocksCruise() throws Exception {
        cloud.login("13800000124");
        SwitchActivity screen = open(SwitchActivity.class, "intent_string", device("CAM-PTZ", "Q2"));
        EntryView track = screen.findViewById(R.id.ev_track);
        EntryView cruise = screen.findViewById(R.id.ev_cruise);
        until(() -> cloud.cloud.commands().size() == 1);
        flip(track);
        until(track::isChecked);
        assertEquals(1L, lastCommand(cloud).get("move_track_switch"));

        flip(cruise);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(cruise.isChecked());
        assertEquals(2, cloud.cloud.commands().size());
    }
}
