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
public class LockRecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void unlockRecordsAreListedUnderTheirDayWhileTheLockIsPolled() throws Exception {
        cloud.login("13800000271");
        post("addLockRecord", Map.of("device_id", "LOCK-REC", "create_time", "2026-12-16 08:30:00", "nickname", "Ann", "type", "1"));
        LockRecordActivity screen = open(LockRecordActivity.class, "intent_bean", device("LOCK-REC", "I9M"));
        until(() -> screen.firstFragment.adapter != null && screen.firstFragment.adapter.getData().size() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        until(() -> sent(cloud, "keys") != null);
        assertEquals(List.of("device_status"), sent(cloud, "keys"));
    }

    @Test
    public void lockMessagesAreListedUnderTheirDay() throws Exception {
        cloud.login("13800000272");
        post("addLockMsg", Map.of("device_id", "LOCK-MSG", "create_time", "2026-12-16 08:30:00", "created_at", "2026-12-16 08:30:00", "msg", "Doorbell"));
        LockRecordActivity screen = open(LockRecordActivity.class, "intent_bean", device("LOCK-MSG", "I9M"));
        until(() -> screen.secondFragment.adapter != null && screen.secondFragment.adapter.getItems().size() == 2);
        assertEquals("Doorbell", ((Map<?, ?>) screen.secondFragment.adapter.getItems().get(1)).get("msg"));
    }
}
