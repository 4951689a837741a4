/*
 * Checks the lock settings screen two ways. First it checks the counts in its overview rows, after
 * one user is numbered through the add-member screen and the lock is shared with a second account.
 * Second it checks that flipping the anti-lock switch sends a command to the lock.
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
public class LockSettingsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void overviewShowsTheLockCounts() throws Exception {
        cloud.login("13800000191");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-SET", "S50");
        AddMemberActivity member = open(AddMemberActivity.class, "intent_bean", lock, "ACTION_TYPE", 0); // FamilyMember's add: the lock numbers a new user
        // Waiting for the user id row to read "1" makes sure the lock has numbered the new member
        // before the settings screen counts members.
        until(() -> "1".equals(((EntryView) member.findViewById(R.id.ev_user_id)).getRightText()));
        List<Object> shared = new java.util.ArrayList<>();
        // The cloud's reply is collected into shared. Waiting for its one entry makes sure the
        // share exists before the settings screen loads its counts.
        ApiClient2.getInstance().addFamilyMember("T", "LOCK-SET", "13800000192", "13800000192", 1, shared::add); // AddFamily's call: shared with a second user
        until(() -> shared.size() == 1);
        LockSettingsActivity screen = open(LockSettingsActivity.class, "intent_bean", lock);
        EntryView members = screen.findViewById(R.id.lock_family_lay);
        // Expected rows: one member, zero go-home entries and one share. Each string is built from
        // the screen's own unit resources, so the checks follow the resource wording.
        until(() -> screen.getString(R.string.unit_man, "1").equals(members.getRightText()));
        assertEquals(screen.getString(R.string.unit_strip, "0"), ((EntryView) screen.findViewById(R.id.lock_go_home_lay)).getRightText());
        assertEquals(screen.getString(R.string.unit_man, "1"), ((EntryView) screen.findViewById(R.id.lock_family_share_lay)).getRightText());
        // The cloud-service row is loaded on its own, so it is waited on rather than read at once.
        until(() -> screen.getString(R.string.camera_setting_cloud_3).equals(((EntryView) screen.findViewById(R.id.lock_cloud_server)).getRightText())); // no cloud service bought
    }

    @Test
    public void antiLockSwitchIsSentToTheLock() throws Exception {
        cloud.login("13800000192");
        LockSettingsActivity screen = open(LockSettingsActivity.class, "intent_bean", device("LOCK-REV", "S50"));
        EntryView reverse = screen.findViewById(R.id.tv_lock_revers);
        flip(reverse);
        until(reverse::isChecked);
        // The switch value arrives as a Long, so the assert uses 1L; an Integer 1 would not equal
        // it.
        assertEquals(1L, lastCommand(cloud).get("c_inside_locked_switch"));
    }
}
