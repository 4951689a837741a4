/*
 * Checks that switching auto-alarm on for a device sends a command whose stay_voice value ends in
 * "alarm.mp3". It also checks that leaving the screen with back hands that same value to the
 * caller as the ALARM_URL result extra.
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
public class AutoAlarmActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void turningAutoAlarmOnSetsTheAlarmSoundAndReturnsIt() throws Exception {
        cloud.login("13800000108");
        AutoAlarmActivity screen = open(AutoAlarmActivity.class, "intent_bean", device("BELL-5", "B1"));
        EntryView alarm = screen.findViewById(R.id.auto_alarm);
        assertFalse(alarm.isChecked());
        // The entry's checked state is polled, not asserted at once, so the test does not depend
        // on the change showing in the same step as the tap.
        flip(alarm);
        until(alarm::isChecked);
        // The value is kept as an Object and compared as it is below. String.valueOf turns a
        // missing value into "null", which fails the endsWith check.
        Object url = lastCommand(cloud).get("stay_voice");
        assertTrue(String.valueOf(url).endsWith("alarm.mp3"));

        // Back is what sets the result, so the result intent is only read after it.
        screen.onBackPressed();
        assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("ALARM_URL"));
    }
}
