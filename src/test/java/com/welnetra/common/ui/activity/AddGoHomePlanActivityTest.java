/*
 * Checks that editing an existing go-home plan keeps it as one plan and stores the newly ticked
 * day. A lock with a plan is set up in the cloud and the plan list is opened. Its row is tapped,
 * and the edit screen is built from the intent the list started for a result. The test then reads
 * the prefilled member and hours, ticks Saturday, saves, and lists the stored plans.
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
public class AddGoHomePlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A plan opened from the list shows its member, hours and days; a day ticked is saved with them. */
    @Test
    public void editedPlanKeepsItsIdAndGetsTheNewDays() throws Exception {
        cloud.login("13800000331");
        GoHomePlanActivity plans = open(GoHomePlanActivity.class, "intent_bean", lockWithPlan(cloud, "LOCK-HOME", "Ann"));
        until(() -> plans.findViewById(R.id.voiceLayout) != null);
        plans.findViewById(R.id.voiceLayout).performClick();
        // Robolectric only records the start, so the edit screen is built here from the intent the
        // list asked to start for a result, which carries the plan.
        AddGoHomePlanActivity screen = org.robolectric.Robolectric.buildActivity(AddGoHomePlanActivity.class, shadowOf(plans).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Ann", ((EntryView) screen.findViewById(R.id.ev_members)).getRightText());
        assertEquals("08:00", ((EntryView) screen.findViewById(R.id.ev_start_time)).getRightText());
        assertEquals("18:30", ((EntryView) screen.findViewById(R.id.ev_end_time)).getRightText());
        screen.findViewById(R.id.cb_saturday).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        List<?> saved = (List<?>) post("list/go_home_plan", Map.of()).get("data");
        // A single plan after saving shows the edit updated the existing plan rather than adding a
        // second one.
        assertEquals(1, saved.size());
        // The cycle is compared as an exact string, so the order of days and the absence of spaces
        // both matter.
        assertEquals("[1,5,6]", ((Map<?, ?>) saved.get(0)).get("cycle"));
    }
}
