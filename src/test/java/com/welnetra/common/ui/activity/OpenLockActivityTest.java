/*
 * Robolectric test that turns on a lock's one-touch locking window, picks start and end hours on
 * the time-picker dialog and saves. It then checks the command the test cloud received, and that a
 * reopened screen reads the setting back. The pick helper sets the dialog's wheels directly and
 * confirms, so each time is a whole hour with zero minutes.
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
public class OpenLockActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Opens the time picker from the row, turns its wheels to the hour and confirms. */
    private static void pick(OpenLockActivity screen, int row, int hour) {
        screen.findViewById(row).performClick();
        app.dialog.TimePickerDialog picker = (app.dialog.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Wheel position equals the hour: position 8 with minute 0 becomes 08:00:00 in the command
        // asserted below.
        picker.hourLoop.setCurrentPosition(hour);
        picker.minuteLoop.setCurrentPosition(0);
        picker.findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void oneTouchLockingWindowIsSentToTheLock() throws Exception {
        cloud.login("13800000361");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-OTL", "S50");
        OpenLockActivity screen = open(OpenLockActivity.class, "intent_bean", lock);
        // Waits until the screen has set isNewLock; the reopened screen below must instead find it
        // false once a setting exists.
        until(() -> screen.isNewLock);
        flip(screen.findViewById(R.id.ev_open_lock));
        pick(screen, R.id.ev_start_time, 8);
        pick(screen, R.id.ev_end_time, 9);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        // lastCommand takes the newest command the cloud recorded, which must be the save made by
        // the right-hand button.
        Map<?, ?> sent = lastCommand(cloud);
        assertEquals("SET_LOCK_OTL", sent.get("cmd"));
        assertEquals("1", sent.get("lock_otl"));
        assertEquals("08:00:00", sent.get("start_time"));
        assertEquals("09:00:00", sent.get("end_time"));

        OpenLockActivity again = open(OpenLockActivity.class, "intent_bean", lock); // reopened: the lock's setting reads back
        // The toggle's state arrives with the cloud's answer, so the test waits for it before
        // checking the flag and the two times.
        until(() -> ((EntryView) again.findViewById(R.id.ev_open_lock)).isChecked());
        assertFalse(again.isNewLock);
        assertEquals("08:00:00", ((EntryView) again.findViewById(R.id.ev_start_time)).getRightText());
        assertEquals("09:00:00", ((EntryView) again.findViewById(R.id.ev_end_time)).getRightText());
    }
}
