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
        post("setAttributes", Map.of("device_id", "LOCK-SET", "command", "{\"user_cnt\":\"3\",\"plan_cnt\":\"2\",\"share_cnt\":\"1\",\"pri_switch\":\"0\"}"));
        LockSettingsActivity screen = open(LockSettingsActivity.class, "intent_bean", device("LOCK-SET", "I9M"));
        EntryView members = screen.findViewById(R.id.lock_family_lay);
        until(() -> screen.getString(R.string.unit_man, "3").equals(members.getRightText()));
        assertEquals(screen.getString(R.string.unit_strip, "2"), ((EntryView) screen.findViewById(R.id.lock_go_home_lay)).getRightText());
        assertEquals(screen.getString(R.string.close), ((EntryView) screen.findViewById(R.id.tv_detection_notify)).getRightText());
    }

    @Test
    public void antiLockSwitchIsSentToTheLock() throws Exception {
        cloud.login("13800000192");
        LockSettingsActivity screen = open(LockSettingsActivity.class, "intent_bean", device("LOCK-REV", "S50"));
        EntryView reverse = screen.findViewById(R.id.tv_lock_revers);
        flip(reverse);
        until(reverse::isChecked);
        assertEquals(1L, lastCommand(cloud).get("c_inside_locked_switch"));
    }
}
