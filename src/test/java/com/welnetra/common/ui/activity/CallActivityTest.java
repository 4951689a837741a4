/*
 * Checks the incoming-call screen for a device call: it starts vibrating at once and, after three
 * seconds on the main looper, starts the intercom screen and finishes itself. If the disconnect
 * button is tapped first, nothing is started and the screen still finishes.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.device.model.DeviceBean;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Test
    public void deviceCallRingsAndOpensTheIntercomAfterThreeSeconds() {
        // The extras go to Screens.open as key, value pairs, and the device id given here must
        // come back as the camera id of the DeviceBean the intercom screen receives.
        CallActivity call = open(CallActivity.class, "intent_device_Id", "LOCK-CALL", "DEVICE_TYPE", "I9M", "intent_string", "CALL");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Idling the main looper for exactly three seconds lets the delayed hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(IntercomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LOCK-CALL", ((DeviceBean) next.getSerializableExtra("intent_bean")).getCameraId());
        assertEquals("CALL", next.getStringExtra("intent_string"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void hangingUpBeforeThreeSecondsOpensNothing() {
        CallActivity call = open(CallActivity.class, "intent_device_Id", "LOCK-CALL", "DEVICE_TYPE", "I9M", "intent_string", "CALL");
        call.findViewById(R.id.tv_call_disconnect).performClick();
        // Four seconds is past the three-second hand-off, so an empty result shows the hang-up
        // cancelled it rather than only delaying it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());
    }
}
