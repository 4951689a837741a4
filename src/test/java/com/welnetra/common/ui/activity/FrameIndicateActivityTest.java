/*
 * A Robolectric test of FrameIndicateActivity for a Q2 camera. The image-flip row opens
 * UsePermissionActivity as a picker with function index 1, and picking its manage_devices entry
 * must send video_direction "3". Flipping the status-light switch must then send light_switch
 * matching the switch's new checked state.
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
public class FrameIndicateActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void flippingTheImageAndTheStatusLightReachTheCamera() throws Exception {
        cloud.login("13800000125");
        FrameIndicateActivity screen = open(FrameIndicateActivity.class, "intent_string", device("CAM-FLIP", "Q2"));
        screen.findViewById(R.id.ev_frame_turn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("USE_FUNCTION_INDEX", -1));
        // The picker is built from the intent the screen started, so it receives the same function
        // index.
        UsePermissionActivity picker = org.robolectric.Robolectric.buildActivity(UsePermissionActivity.class, pick).setup().get();
        picker.findViewById(R.id.manage_devices).performClick();
        // lastCommand reads the latest command the cloud recorded, so the wait ends once the
        // picker's choice has been sent.
        until(() -> "3".equals(lastCommand(cloud).get("video_direction")));

        EntryView light = screen.findViewById(R.id.ev_indicate);
        flip(light);
        until(() -> lastCommand(cloud).containsKey("light_switch"));
        // Comparing against isChecked after the flip keeps the test valid whichever state the
        // switch started in: checked expects 1, unchecked 0.
        assertEquals(light.isChecked() ? 1L : 0L, lastCommand(cloud).get("light_switch"));
    }
}
