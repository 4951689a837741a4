package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class LockLogActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void aMembersUnlockLogIsListedUnderItsDay() throws Exception {
        cloud.login("13800000273");
        post("addLockLog", Map.of("device_id", "LOCK-LOG", "create_time", "2026-12-16 08:30:00", "created_at", "2026-12-16 08:30:00", "msg", "Ann opened"));
        LockLogActivity screen = open(LockLogActivity.class, "intent_bean", device("LOCK-LOG", "I9M"));
        until(() -> screen.adapter.getData().size() == 2);
        assertEquals("Ann opened", screen.adapter.getData().get(1).get("msg"));
    }
}
