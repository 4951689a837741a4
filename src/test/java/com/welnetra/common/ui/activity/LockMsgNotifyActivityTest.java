/*
 * Checks that turning off a lock's low-battery alert on the notification screen reaches the cloud.
 * A bound lock is opened on the screen, and the test waits for its switch to show the starting
 * state. It then flips the switch and waits until the switch shows off. Last, it reads the cloud's
 * stored push settings for that device.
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
public class LockMsgNotifyActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void lowBatteryPushOffIsSavedForTheLock() throws Exception {
        cloud.login("13800000161");
        LockMsgNotifyActivity screen = open(LockMsgNotifyActivity.class, "intent_bean", Bound.device(cloud, "LOCK-PUSH", "S50"));
        EntryView lowPower = screen.findViewById(R.id.ev_low_power);
        until(lowPower::isChecked); // a new lock's alerts are on
        flip(lowPower);
        until(() -> !lowPower.isChecked());
        // The getPushSettings reply holds the flag as the string "0" once it is off, so the assert
        // compares strings rather than a boolean or a number.
        assertEquals("0", post("getPushSettings", Map.of("device_id", "LOCK-PUSH")).get("battery_low_push"));
    }
}
