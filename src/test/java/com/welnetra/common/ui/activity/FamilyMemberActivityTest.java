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
public class FamilyMemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void memberRowOpensTheMemberScreen() throws Exception {
        cloud.login("13800000241");
        post("addLockUser", Map.of("device_id", "LOCK-FAM", "nickname", "Ann", "user_category", "0"));
        FamilyMemberActivity screen = open(FamilyMemberActivity.class, "intent_bean", device("LOCK-FAM", "I9M"));
        until(() -> screen.findViewById(R.id.rl_item_layout) != null);
        screen.findViewById(R.id.rl_item_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", ((Map<?, ?>) next.getSerializableExtra("ITEM")).get("nickname"));
        assertEquals(0, next.getIntExtra("ACTION_TYPE", -1));
    }

    @Test
    public void pickingAMemberForAPlanReturnsItsNameAndId() throws Exception {
        cloud.login("13800000242");
        Object id = post("addLockUser", Map.of("device_id", "LOCK-PICK", "nickname", "Bob", "user_category", "1")).get("id");
        FamilyMemberActivity screen = open(FamilyMemberActivity.class, "intent_bean", device("LOCK-PICK", "I9M"), "IS_SELECT", true);
        until(() -> screen.findViewById(R.id.rl_item_layout) != null);
        screen.findViewById(R.id.rl_item_layout).performClick();
        assertTrue(screen.isFinishing());
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals("Bob", picked.getStringExtra("NICK_NAME"));
        assertEquals(((Number) id).intValue(), picked.getIntExtra("USER_ID", -1));
    }
}
