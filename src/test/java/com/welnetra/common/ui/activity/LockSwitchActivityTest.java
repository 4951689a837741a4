/*
 * Opens the lock switch screen in door-notify mode for a bound lock. It waits for the lock's
 * answer to clear the loading dialog and checks that the switch starts off. Then it flips the
 * switch and checks that the screen closes after writing gateway_bell_switch as 1.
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
public class LockSwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void doorNotifySwitchShowsTheLockValueAndWritesTheNewOne() throws Exception {
        cloud.login("13800000101");
        LockSwitchActivity screen = open(LockSwitchActivity.class, "intent_bean", Bound.device(cloud, "LOCK-1", "I9M"), "intent_string", "DOOR_NOTIFY");
        EntryView entry = screen.findViewById(R.id.ev_lock_switch);
        until(() -> app.device.util.DialogHelper.getInstance().loadingDialog == null); // the lock answered: off, as a new lock is
        assertFalse(entry.isChecked());

        flip(entry);
        // The screen finishes after writing, so waiting on isFinishing puts the command check
        // after the write has reached the cloud's command list.
        until(screen::isFinishing);
        // The value arrives as a Long, hence 1L in the assert.
        assertEquals(1L, lastCommand(cloud).get("gateway_bell_switch"));
    }
}
