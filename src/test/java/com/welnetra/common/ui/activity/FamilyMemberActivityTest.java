/*
 * Robolectric tests of FamilyMemberActivity, a lock's member list, run against the test cloud.
 * Each test binds a lock, adds a member named Dad through Screens.addMember, opens the screen and
 * waits for the member's row to be built. In the normal mode a tapped row starts MemberActivity
 * with the member's item map. When the screen is opened with IS_SELECT true, the tap instead
 * finishes it and returns the member's id and name as its result.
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
public class FamilyMemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A member added and named through the screens is listed under its name; its row opens the member screen. */
    @Test
    public void memberRowOpensTheMemberScreen() throws Exception {
        cloud.login("13800000241");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-FAM", "I9M");
        addMember(lock, "Dad");
        FamilyMemberActivity screen = open(FamilyMemberActivity.class, "intent_bean", lock);
        until(() -> screen.findViewById(R.id.rl_item_layout) != null); // the member's row, its unlock methods read
        assertEquals("Dad", ((android.widget.TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        screen.findViewById(R.id.rl_item_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        // The row passes its item map as ITEM, and the one member added is expected to carry
        // user_num "1". ACTION_TYPE 0 is the mode asserted for opening from the list.
        assertEquals("1", ((Map<?, ?>) next.getSerializableExtra("ITEM")).get("user_num"));
        assertEquals(0, next.getIntExtra("ACTION_TYPE", -1));
    }

    /** Picking a member for a plan hands back its id and name. */
    @Test
    public void pickingAMemberForAPlanReturnsItsId() throws Exception {
        cloud.login("13800000242");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-PICK", "I9M");
        addMember(lock, "Dad");
        // The id is read straight from the cloud's list/lock_user reply, so the result is compared
        // with what the cloud assigned rather than with a value the test chose.
        Object id = ((Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-PICK")).get("data")).get(0)).get("id");
        FamilyMemberActivity screen = open(FamilyMemberActivity.class, "intent_bean", lock, "IS_SELECT", true);
        until(() -> screen.findViewById(R.id.rl_item_layout) != null);
        screen.findViewById(R.id.rl_item_layout).performClick();
        // In picking mode the tap finishes the screen instead of starting another one, and the
        // result is read from its shadow.
        assertTrue(screen.isFinishing());
        assertEquals(((Number) id).intValue(), shadowOf(screen).getResultIntent().getIntExtra("USER_ID", -1));
        assertEquals("Dad", shadowOf(screen).getResultIntent().getStringExtra("NICK_NAME"));
    }
}
