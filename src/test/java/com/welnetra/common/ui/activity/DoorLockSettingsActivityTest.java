/*
 * Seeds the test cloud with passwords for two locks and checks that the door lock settings screen
 * counts only those of its own device.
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
public class DoorLockSettingsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void showsHowManyPasswordsTheLockHas() throws Exception {
        cloud.login("13800000262");
        post("addPassword", Map.of("device_id", "LOCK-CNT", "pass", "1111111111"));
        post("addPassword", Map.of("device_id", "LOCK-CNT", "pass", "2222222222"));
        // This password belongs to a different lock, so a count that ignored the device id would
        // show 3 instead of 2.
        post("addPassword", Map.of("device_id", "LOCK-OTHER", "pass", "3333333333"));
        DoorLockSettingsActivity screen = open(DoorLockSettingsActivity.class, "intent_bean", device("LOCK-CNT", "L6"));
        EntryView count = screen.findViewById(R.id.entry_password);
        // The right text must equal the count followed by the unit_one string exactly, here 2 and
        // the unit with nothing between them.
        until(() -> (2 + screen.getString(R.string.unit_one)).equals(count.getRightText()));
    }
}
