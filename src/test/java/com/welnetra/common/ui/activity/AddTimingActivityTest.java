/*
 * Tests timers made on AddTimingActivity for devices reached through a gateway. Each test opens
 * the screen with a device built by SmartSocketActivityTest.child and ACTION_TIMING 1. It confirms
 * the time dialog at its starting time, saves, and reads the SET_GATEWAY_TIME_TASK command through
 * sent. The second test first picks a key of a three-key switch on SelectorBottonActivity and
 * hands that result back by hand.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddTimingActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A new "on" timer of the plug is sent to its gateway with the time picked in the dialog. */
    @Test
    public void newOnTimerIsSentToTheGateway() throws Exception {
        cloud.login("13800000128");
        // No device is bound at the cloud in this test, unlike the key test, which binds SW-3
        // first.
        AddTimingActivity screen = Screens.open(AddTimingActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "ACTION_TIMING", 1);
        screen.findViewById(R.id.ev_add_time).performClick();
        // The dialog is confirmed without turning any wheel, so the time sent is whatever the
        // dialog starts on, and the test reads it back from the entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> timer = sent(cloud, "SET_GATEWAY_TIME_TASK");
        assertEquals("PLUG-1", timer.get("device_id"));
        // The entry's text is sent with :00 appended, so a shown 08:30 would be sent as 08:30:00.
        String picked = ((EntryView) screen.findViewById(R.id.ev_add_time)).getRightText();
        assertEquals(picked + ":00", timer.get("execute_time"));
        // This on timer sets the plug's switch_1 to the string "1".
        assertEquals("1", timer.get("switch_1"));
    }

    /** A wall switch's timer lists the switch's keys (three for a G-K3) and is sent for the key picked. */
    @Test
    public void keyPickerListsTheSwitchsKeys() throws Exception {
        cloud.login("13800000131");
        // SW-3 is bound at the cloud as a G-K3 before the timer screen opens.
        Bound.device(cloud, "SW-3", "G-K3");
        AddTimingActivity screen = Screens.open(AddTimingActivity.class, "intent_bean", child("SW-3", DeviceModel.GK3), "ACTION_TIMING", 1);
        screen.findViewById(R.id.ev_button).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectorBottonActivity keys = Robolectric.buildActivity(SelectorBottonActivity.class, pick).setup().get();
        // The picker's list is filled later, so until waits for an adapter that holds exactly
        // three keys.
        until(() -> keys.recycleView.getAdapter() != null && keys.recycleView.getAdapter().getItemCount() == 3);
        keys.recycleView.measure(0, 0);
        keys.recycleView.layout(0, 0, 1000, 1000);
        // Child 1 is the second key, and its rl_scenes view takes the click, after which the entry
        // reads Key 2.
        keys.recycleView.getChildAt(1).findViewById(R.id.rl_scenes).performClick();
        // The picker's result code and Intent are handed back to the timer screen by hand with
        // receiveResult.
        shadowOf(screen).receiveResult(pick, shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());
        assertEquals("Key 2", ((EntryView) screen.findViewById(R.id.ev_button)).getRightText());
        screen.findViewById(R.id.ev_add_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        // Picking the second key moves the on value from switch_1 to switch_2.
        assertEquals("1", sent(cloud, "SET_GATEWAY_TIME_TASK").get("switch_2"));
    }
}
