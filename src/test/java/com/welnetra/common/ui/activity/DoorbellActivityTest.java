/*
 * Exercises the doorbell screen in two flows. A saved reminder value must show as the label and be
 * passed to the remind screen. A bell shared through the add-family screen lists the member with
 * pushes on; switching pushes off must reach the cloud, and a switch made while the cloud is
 * stopped must fall back.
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
public class DoorbellActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void showsTheSavedReminderModeAndHandsItToTheRemindScreen() throws Exception {
        cloud.login("13800000105");
        // Value "2" is expected to show as receive_phone_reminder and to be passed on unchanged as
        // the bell_push extra.
        post("saveRemindSetting", Map.of("device_id", "BELL-2", "type", "bell_push", "value", "2"));
        DoorbellActivity screen = open(DoorbellActivity.class, "intent_bean", device("BELL-2", "B1"));
        android.widget.TextView mode = screen.findViewById(R.id.tv_remind);
        until(() -> screen.getString(R.string.receive_phone_reminder).contentEquals(mode.getText()));

        screen.findViewById(R.id.rl_remind).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("bell_push"));
        assertEquals("BELL-2", next.getStringExtra("intent_bean"));
    }

    /** A doorbell shared on the share screen lists that member, who gets its bell pushes until switched off; a switch the cloud can't save closes the loading and goes back. */
    @Test
    public void aMemberTheDoorbellIsSharedWithIsListedAndSwitchedOff() throws Exception {
        // The member's account is logged in first so it exists when the second account shares the
        // bell with it.
        cloud.login("13800000108"); // the member's account
        cloud.login("13800000109");
        app.device.model.DeviceBean bell = Bound.device(cloud, "BELL-5", "B1");
        AddFamilyActivity share = open(AddFamilyActivity.class, "intent_string", bell);
        ((com.welnetra.common.widget.EntryView) share.findViewById(R.id.ev_user_name)).setEditText("13800000108");
        share.findViewById(R.id.add_family_btn).performClick();
        until(share::isFinishing);

        DoorbellActivity screen = open(DoorbellActivity.class, "intent_bean", bell);
        androidx.recyclerview.widget.RecyclerView members = screen.listView.getRecyclerView();
        until(() -> members.getChildCount() == 1);
        assertEquals("13800000108", ((android.widget.TextView) members.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        android.widget.CompoundButton pushes = members.getChildAt(0).findViewById(R.id.switch_view);
        assertTrue(pushes.isChecked());
        // The first click turns pushes off. The wait then polls the cloud's bell list until
        // bell_push is the integer 0, so a string "0" would not match.
        pushes.performClick();
        until(() -> {
            try {
                return Integer.valueOf(0).equals(((Map<?, ?>) ((List<?>) post("list/bell", Map.of("device_id", "BELL-5")).get("data")).get(0)).get("bell_push"));
            } catch (InterruptedException e) {
                // post can throw InterruptedException, which the lambda rethrows as an
                // AssertionError so the test fails.
                throw new AssertionError(e);
            }
        });
        // The successful switch's loading dialog must be gone before the cloud stops, so the final
        // wait only sees the failed call's dialog.
        until(() -> app.device.util.DialogHelper.getInstance().loadingDialog == null);
        cloud.cloud.stop(); // the network is gone
        pushes.performClick();
        // The second click turns pushes back on. With the cloud stopped the save fails, so the
        // switch must return to unchecked and the loading dialog close.
        until(() -> app.device.util.DialogHelper.getInstance().loadingDialog == null && !pushes.isChecked());
    }
}
