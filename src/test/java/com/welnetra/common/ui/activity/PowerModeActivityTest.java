/*
 * Checks the power-save setting of a bell device on two screens: PowerModeActivity's switch and
 * ModeSelActivity's mode choices. Each test seeds power_save to 1 in the fake cloud and waits for
 * the screen to show it. It then flips a switch with the flip helper and reads the new value from
 * the cloud's last command. The first test also checks the POWER_STATUS result handed back on
 * leaving.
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
public class PowerModeActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void showsTheDevicePowerSaveAndTurnsItOff() throws Exception {
        cloud.login("13800000109");
        // The seed sets power_save to 1 while the intent passes POWER_STATUS 0, so the switch
        // turning checked shows that the screen reads the cloud value.
        post("setDeviceParams", Map.of("device_id", "BELL-6", "command", CommandBuilder.buildSet("power_save", 1)));
        PowerModeActivity screen = open(PowerModeActivity.class, "intent_bean", device("BELL-6", "B1"), "POWER_STATUS", 0);
        EntryView power = screen.findViewById(R.id.tv_power_notify);
        until(power::isChecked);
        flip(power);
        until(() -> !power.isChecked());
        // The command value comes back as a Long, so it is compared with 0L; an int 0 would not
        // equal it.
        assertEquals(0L, lastCommand(cloud).get("power_save"));

        screen.onBackPressed();
        // Back press sets the result intent; -1 is the default that would show a missing extra,
        // and 0 is the switched-off value.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("POWER_STATUS", -1));
    }

    @Test
    public void modeScreenShowsAndSendsPowerSave() throws Exception {
        cloud.login("13800000110");
        // Seeded through sendCommand this time; the mode screen must still read power_save 1 as
        // the detection mode being checked.
        post("sendCommand", Map.of("device_id", "BELL-7", "command", CommandBuilder.buildSet("power_save", 1)));
        PowerModeActivity power = open(PowerModeActivity.class, "intent_bean", device("BELL-7", "B1"));
        power.findViewById(R.id.tv_power_mode_sel).performClick();
        Intent next = shadowOf(power).getNextStartedActivity();
        // The intent the power screen started is built into a real ModeSelActivity, so the mode
        // screen gets exactly the device extras sent to it.
        ModeSelActivity screen = org.robolectric.Robolectric.buildActivity(ModeSelActivity.class, next).setup().get();
        EntryView mode = screen.findViewById(R.id.tv_detection_notify);
        until(mode::isChecked);
        flip(screen.findViewById(R.id.tv_general));
        until(() -> ((EntryView) screen.findViewById(R.id.tv_general)).isChecked());
        // Choosing the general mode sends power_save 1.
        assertEquals(1L, lastCommand(cloud).get("power_save"));
        EntryView high = screen.findViewById(R.id.tv_high_model);
        flip(high); // high performance on is power saving off
        until(high::isChecked);
        assertEquals(0L, lastCommand(cloud).get("power_save"));
    }
}
