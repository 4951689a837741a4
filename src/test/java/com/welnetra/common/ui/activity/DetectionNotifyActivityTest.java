/*
 * Checks the detection and notification screen for a Q2 camera. Turning human detection on must
 * send human_check_switch 1 to the camera. Turning motion push off must store move_push 0 in the
 * push config. openWithSettings seeds the push config before the screen opens, so the second test
 * starts from known switch states.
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
public class DetectionNotifyActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private DetectionNotifyActivity openWithSettings(String camera) throws Exception {
        for (String key : new String[]{"move_push", "voice_push", "cry_push", "cry_play", "leave_push", "alarm_auto"}) {
            // Only move_push is set to "1" and the other five keys to "0", so motion push is the
            // only switch expected to start on.
            post("setPushConfig", Map.of("device_id", camera, "key", key, "value", key.equals("move_push") ? "1" : "0"));
        }
        return open(DetectionNotifyActivity.class, "intent_bean", device(camera, "Q2"), "DEFAULT_PLAY_NAME", "");
    }

    @Test
    public void turningHumanDetectionOnSetsTheCameraParameter() throws Exception {
        cloud.login("13800000121");
        DetectionNotifyActivity screen = open(DetectionNotifyActivity.class, "intent_bean", Bound.device(cloud, "CAM-DET-1", "Q2"), "DEFAULT_PLAY_NAME", "");
        EntryView human = screen.findViewById(R.id.ev_human_detection);
        // The unchecked state is asserted only after the cloud has recorded a first command, so
        // the screen has already sent its opening request.
        until(() -> !cloud.cloud.commands().isEmpty());
        assertFalse(human.isChecked());
        flip(human);
        until(human::isChecked);
        // The value is compared as the long 1 because that is the form in which the recorded
        // command holds it.
        assertEquals(1L, lastCommand(cloud).get("human_check_switch"));
    }

    @Test
    public void turningMotionPushOffSavesThePushConfig() throws Exception {
        cloud.login("13800000122");
        DetectionNotifyActivity screen = openWithSettings("CAM-DET-2");
        EntryView push = screen.findViewById(R.id.ev_move_notify);
        until(push::isChecked);
        flip(push);
        until(() -> !push.isChecked());
        // getPushConfig returns the stored values as strings, so a switch turned off reads back as
        // "0".
        assertEquals("0", post("getPushConfig", Map.of("device_id", "CAM-DET-2")).get("move_push"));
    }
}
