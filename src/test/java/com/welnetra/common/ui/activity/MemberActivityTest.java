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
public class MemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private Map<?, ?> member() throws InterruptedException {
        return (Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-MEM")).get("data")).get(0);
    }

    @Test
    public void editedNameIsSavedForTheMember() throws Exception {
        cloud.login("13800000301");
        post("addLockUser", Map.of("device_id", "LOCK-MEM", "nickname", "Gran", "user_num", "5"));
        MemberActivity screen = open(MemberActivity.class, "intent_bean", device("LOCK-MEM", "I9M"),
                "ITEM", new java.util.HashMap<>(member()), "ACTION_TYPE", 0);
        EntryView name = screen.findViewById(R.id.ev_nick_name);
        assertEquals("Gran", name.getEditText());
        name.setEditText("Grandma");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(() -> {
            try {
                return "Grandma".equals(member().get("nick_name"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }
}
