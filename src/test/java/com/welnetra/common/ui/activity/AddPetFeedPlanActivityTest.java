/*
 * Tests creating and then editing a pet feeder's feeding plan. It first records a voice named Bell
 * with the voice test's helpers, so the picker lists one recorded voice besides the no-voice
 * entry. The new plan is checked in the cloud for its feeder id, portions and time. It is then
 * reopened from the plan list, changed to five portions with Bell picked, and checked again.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddPetFeedPlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The voice picker lists the call voice recorded for the feeder; an empty save asks for the time; a new plan with the picked time and three portions is saved, then edited from the plan list to five portions called with the voice picked. */
    @Test
    public void newPlanIsSavedAndEdited() throws Exception {
        cloud.login("13800000142");
        AddPetFeedVoiceActivityTest.allowRecording();
        AddPetFeedVoiceActivityTest.recordVoice(Screens.open(PetFeedVoiceActivity.class, "intent_bean", Screens.device("FEED-1", "OD")), "Bell");
        // Here intent_bean is the feeder id string itself, not the device object the voice list is
        // given.
        AddPetFeedPlanActivity screen = Screens.open(AddPetFeedPlanActivity.class, "intent_bean", "FEED-1", "intent_boolean", false);
        screen.findViewById(R.id.pet_feed_voice).performClick();
        until(() -> screen.voicePicker.adapter.getData().size() == 2); // "no voice" and the one recorded
        assertEquals("Bell", screen.voicePicker.adapter.getData().get(1).get("name"));
        // The first picker is cancelled, so the new plan is saved with no voice picked.
        screen.voicePicker.findViewById(R.id.btn_canlce).performClick();
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals(screen.getString(R.string.time_tips), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.pet_feed_time).performClick();
        // The time dialog is accepted as shown, so the plan takes whatever time the dialog offers;
        // the check below compares against the row's text rather than a fixed time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        pickPortions(screen, 2); // the user turns the wheel to three portions
        screen.findViewById(R.id.tv_save).performClick();

        until(screen::isFinishing);
        Map<?, ?> plan = ((List<Map<?, ?>>) cloud.call("list/feed_plan").get("data")).get(0);
        assertEquals("FEED-1", plan.get("pet_id"));
        // Weight is stored as an integer, 3 from wheel position 2.
        assertEquals(3, plan.get("weight"));
        assertEquals(((EntryView) screen.findViewById(R.id.pet_feed_time)).getRightText(), plan.get("trigger_time"));

        PetFeedPlanActivity plans = Screens.open(PetFeedPlanActivity.class, "intent_bean", "FEED-1");
        RecyclerView list = ((UniversalRVWithPullToRefresh) plans.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list ensures its first row is bound to a view holder before
        // that holder is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feedPlanLayout).performClick();
        // The edit screen is built from the intent the plan list started for the tapped row, which
        // carries the saved plan.
        AddPetFeedPlanActivity edit = Robolectric.buildActivity(AddPetFeedPlanActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        // The edit screen shows the saved portions, 3, before the wheel is changed.
        assertEquals("3", ((EntryView) edit.findViewById(R.id.pet_feed_sum)).getRightText());
        pickPortions(edit, 4);
        edit.findViewById(R.id.pet_feed_voice).performClick(); // the plan calls with Bell
        until(() -> edit.voicePicker.adapter.getData().size() == 2);
        RecyclerView voices = edit.voicePicker.recycleView.recyclerView;
        voices.measure(0, 0);
        voices.layout(0, 0, 1080, 1920);
        // Position 1 is Bell, since position 0 is the no-voice entry.
        voices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performClick();
        edit.voicePicker.findViewById(R.id.btn_done).performClick();
        until(() -> "Bell".equals(((EntryView) edit.findViewById(R.id.pet_feed_voice)).getRightText())); // the row takes it as the picker closes
        edit.findViewById(R.id.tv_save).performClick();

        until(edit::isFinishing);
        Map<?, ?> edited = ((List<Map<?, ?>>) cloud.call("list/feed_plan").get("data")).get(0);
        // Wheel position 4 gives five portions.
        assertEquals(5, edited.get("weight"));
        // The plan's play URL must be Bell's url as listed in the picker's data.
        assertEquals(edit.voicePicker.adapter.getData().get(1).get("url"), edited.get("play_url"));
    }

    /**
     * Opens the portion row's wheel, sets it to a zero-based position and confirms it. The saved
     * weight is the position plus one, so 2 gives 3 and 4 gives 5.
     */
    private static void pickPortions(AddPetFeedPlanActivity screen, int position) {
        screen.findViewById(R.id.pet_feed_sum).performClick();
        screen.sumPicker.wheelView.setCurrentPosition(position);
        screen.sumPicker.findViewById(R.id.btn_done).performClick();
    }
}
