/*
 * Robolectric tests that seed a plan at the test cloud with its switch off, then open the plan
 * screen for FEED-1. Each taps the only row's switch and checks that the cloud now stores it on.
 * The two tests differ only in the seeding call, the IS_INTERACTIVE extra and the list read back,
 * so one screen serves both kinds of plan. Each test waits twice: first for the seeded row to
 * appear, then for the loading dialog to close.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PetFeedPlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The feeder's plan is listed and its switch turns it on at the cloud. */
    @Test
    public void listedPlanIsSwitchedOn() throws Exception {
        cloud.login("13800000113");
        cloud.call("addFeedPlanWithoutId", "pet_id", "FEED-1", "trigger_time", "08:00", "weight", "2", "switch", "0");
        PetFeedPlanActivity screen = Screens.open(PetFeedPlanActivity.class, "intent_bean", "FEED-1");
        RecyclerView plans = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        // Waits for exactly one row, the seeded plan, before laying the list out.
        until(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 1);
        // Measuring and laying out make the RecyclerView create its view holders; without that,
        // findViewHolderForAdapterPosition returns null.
        plans.measure(0, 0);
        plans.layout(0, 0, 1080, 1920);
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_open).performClick();

        until(() -> DialogHelper.getInstance().loadingDialog == null); // the cloud's answer closes it
        List<Map<String, Object>> rows = (List<Map<String, Object>>) cloud.call("list/feed_plan").get("data");
        // String.valueOf accepts the stored switch as either a number or text.
        assertEquals("1", String.valueOf(rows.get(0).get("switch")));
    }

    /** The live room's feeding plan is listed and its switch turns it on at the cloud. */
    @Test
    public void listedInteractivePlanIsSwitchedOn() throws Exception {
        cloud.login("13800000123");
        cloud.call("addInteractivePlan", "pet_id", "FEED-1", "trigger_time", "09:00", "weight", "1", "switch", "0");
        // With IS_INTERACTIVE true, the screen lists and switches the interactive plan instead of
        // the feed plan.
        PetFeedPlanActivity screen = Screens.open(PetFeedPlanActivity.class, "intent_bean", "FEED-1", "IS_INTERACTIVE", true);
        RecyclerView plans = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 1);
        plans.measure(0, 0);
        plans.layout(0, 0, 1080, 1920);
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_open).performClick();

        until(() -> DialogHelper.getInstance().loadingDialog == null);
        // The interactive list is read back, since the interactive seed above is the plan the
        // screen switched.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) cloud.call("list/interactive_plan").get("data");
        assertEquals("1", String.valueOf(rows.get(0).get("switch")));
    }
}
