package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddPetFeedPlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E33: a new feeding plan with the picked time and three portions is saved for the feeder. */
    @Test
    public void newPlanIsSaved() throws Exception {
        cloud.login("13800000142");
        AddPetFeedPlanActivity screen = Screens.open(AddPetFeedPlanActivity.class, "intent_bean", "FEED-1", "intent_boolean", false);
        screen.findViewById(R.id.pet_feed_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        screen.findViewById(R.id.pet_feed_sum).performClick();
        screen.sumPicker.wheelView.setCurrentPosition(2); // the user turns the wheel to three portions
        screen.sumPicker.findViewById(R.id.btn_done).performClick();
        screen.findViewById(R.id.tv_save).performClick();

        until(screen::isFinishing);
        Map<?, ?> plan = ((List<Map<?, ?>>) cloud.call("list/feed_plan").get("data")).get(0);
        assertEquals("FEED-1", plan.get("pet_id"));
        assertEquals("3", plan.get("weight"));
        assertEquals(((EntryView) screen.findViewById(R.id.pet_feed_time)).getRightText(), plan.get("trigger_time"));
    }
}
