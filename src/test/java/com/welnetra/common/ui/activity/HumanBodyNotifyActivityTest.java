/*
 * Drives the presence-sensing screen against the cloud rule: a power_save setting is stored for
 * BELL-3 first, then the screen is opened on that device. The test waits for the power entry to
 * read as open, flips the sensing entry and checks the command it sends.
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
public class HumanBodyNotifyActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void showsPowerSaveAndTurnsPresenceSensingOff() throws Exception {
        cloud.login("13800000106");
        // Stored before the screen is opened; the power entry below is expected to show it as
        // open.
        post("setDeviceProperty", Map.of("device_id", "BELL-3", "command", CommandBuilder.buildSet("power_save", 1)));
        HumanBodyNotifyActivity screen = open(HumanBodyNotifyActivity.class, "intent_bean", device("BELL-3", "B1"), "PRI_SWITCH", 2, "PRI_PUSH", 1, "ALARM_URL", "");
        EntryView power = screen.findViewById(R.id.ev_ele_notify);
        until(() -> screen.getString(R.string.is_open).equals(power.getRightText()));
        EntryView sensing = screen.findViewById(R.id.ev_move_detection);
        assertTrue(sensing.isChecked());

        flip(sensing);
        until(() -> !sensing.isChecked());
        // Passing 0L selects the Object overload of assertEquals, so the value sent must be a
        // Long; an Integer 0 would fail here.
        assertEquals(0L, lastCommand(cloud).get("pri_switch"));
    }
}
