package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class LockLogActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The unlocks the lock reports are listed in the lock's log, opened from the family list, under their day with who unlocked. */
    @Test
    public void aMembersUnlockLogIsListedUnderItsDay() throws Exception {
        cloud.login("13800000273");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-LOG", "I9M");
        addMember(lock, "Dad");
        cloud.cloud.unlock("LOCK-LOG", "1", 2, "2026-12-16 08:30:00"); // the lock reports an unlock by its user 1
        FamilyMemberActivity members = open(FamilyMemberActivity.class, "intent_bean", lock);
        members.findViewById(R.id.NavBar_RightText).performClick();
        LockLogActivity screen = org.robolectric.Robolectric.buildActivity(LockLogActivity.class, org.robolectric.Shadows.shadowOf(members).getNextStartedActivity()).setup().get();
        until(() -> screen.adapter.getData().size() == 2);
        assertEquals("Dad unlocked", screen.adapter.getData().get(1).get("msg"));
    }
}
