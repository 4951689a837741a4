/*
 * A Robolectric test of GoHomePlanActivity. Two locks, each given a plan for a different member
 * through lockWithPlan, are opened in turn, and each screen must list only its own lock's plan.
 * The first lock's row is checked for member name, hours and day text. Its switch is then tapped
 * and list/go_home_plan is polled until the plan's switch reads "0".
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
import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GoHomePlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A plan made on the plan screen lists its member, hours and days, on its own lock's list alone; switching it off saves its switch. */
    @Test
    public void switchingAPlanOffSavesItsSwitch() throws Exception {
        cloud.login("13800000211");
        DeviceBean first = lockWithPlan(cloud, "LOCK-PLAN", "Ann");
        GoHomePlanActivity second = open(GoHomePlanActivity.class, "intent_bean", lockWithPlan(cloud, "LOCK-DM", "Annie"));
        // The switch view appears only once a plan row is bound, so its presence marks the list as
        // loaded.
        until(() -> second.findViewById(R.id.switch_open) != null);
        // A count of one shows the other lock's plan was not mixed into this list.
        assertEquals(1, second.recyclerView.getRecyclerView().getAdapter().getItemCount());
        assertEquals("Annie", ((android.widget.TextView) second.findViewById(R.id.user_name)).getText().toString());
        GoHomePlanActivity screen = open(GoHomePlanActivity.class, "intent_bean", first);
        until(() -> screen.findViewById(R.id.switch_open) != null);
        assertEquals(1, screen.recyclerView.getRecyclerView().getAdapter().getItemCount());
        View row = screen.recyclerView.getRecyclerView().getChildAt(0);
        assertEquals("Ann", ((android.widget.TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals("08:00-18:30", ((android.widget.TextView) row.findViewById(R.id.voice_time)).getText().toString());
        // The trailing space is part of the expected day text.
        assertEquals("周一 周五 ", ((android.widget.TextView) row.findViewById(R.id.voice_date)).getText().toString());
        row.findViewById(R.id.switch_open).performClick();
        until(() -> {
            try {
                Map<?, ?> plan = (Map<?, ?>) ((List<?>) post("list/go_home_plan", Map.of()).get("data")).get(0);
                // String.valueOf lets the check pass whether the cloud returns the switch as a
                // number or as text.
                return "0".equals(String.valueOf(plan.get("switch")));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }
}
