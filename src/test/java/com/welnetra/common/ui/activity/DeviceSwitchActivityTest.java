/*
 * Opens the device switch screen under Robolectric against the rule's test cloud, flips its
 * away-from-home entry, and reads the cloud's stored device parameters to check what the screen
 * saved. A leave_push row with state "1" is expected.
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
public class DeviceSwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void awayFromHomePushOnSavesLeavePush() throws Exception {
        cloud.login("13800000123");
        // The screen is opened with IS_OPEN false and an empty ALARM_URL, so one flip is expected
        // to turn the entry on.
        DeviceSwitchActivity screen = open(DeviceSwitchActivity.class, "intent_bean", device("CAM-AWAY", "Q2"),
                "intent_string", "NOT_AT_HOME", "IS_OPEN", false, "ALARM_URL", "");
        EntryView away = screen.findViewById(R.id.ev_lock_switch);
        flip(away);
        until(away::isChecked);
        // Takes the first parameter row listed for CAM-AWAY, which relies on the switch's save
        // being the only row stored for that device.
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) post("list/device_param", Map.of("device_id", "CAM-AWAY")).get("data")).get(0);
        assertEquals("leave_push", saved.get("type"));
        assertEquals("1", saved.get("state"));
    }
}
