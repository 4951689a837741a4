/*
 * Seeds the feeder's food weight in the fake cloud, opens the leftover-food screen and waits until
 * it shows the seeded value. It then presses the reset button and checks both the shown value and
 * the command the cloud last received. Polling with until covers the asynchronous read and write.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PetSurplusFoodActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The food left in the bowl is shown, and resetting the weight sends the reset to the feeder. */
    @Test
    public void foodLeftIsShownAndReset() throws Exception {
        cloud.login("13800000124");
        // The command is a JSON string; a food_weight of "35" must come back on screen as "35g".
        cloud.call("setDeviceParams", "device_id", "FEED-1", "command", "{\"food_weight\":\"35\"}");
        PetSurplusFoodActivity screen = Screens.open(PetSurplusFoodActivity.class, "intent_bean", Screens.device("FEED-1", "A2"));
        EntryView left = screen.findViewById(R.id.ev_food_weight);
        until(() -> "35g".equals(left.getRightText()));
        screen.findViewById(R.id.tv_btn_weight).performClick();

        until(() -> "0g".equals(left.getRightText()));
        // lastCommand gives the latest command as a map, read here by its cmd field.
        assertEquals("SET_FEED_RESET_WEIGHT", Screens.lastCommand(cloud).get("cmd"));
    }
}
