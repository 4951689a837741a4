/*
 * A Robolectric test of a feeder ("OD") in the live view, run against CloudRule's fake cloud. The
 * cloud is given a camera and a feeding plan first, then the screen is opened with a hand-built
 * online bean. The test feeds by hand through fullScreenDialog's wheel and waits for the cloud's
 * feed command and the screen's today totals.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFeederTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Undoes the MediaControl.initialize call made in the test.
        MediaControl.getInstance().unInitialize();
    }

    private static String text(DeviceInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The feeder's live view shows the portions its plans give; two portions fed by hand reach the feeder and show as fed today, as snacks. */
    @Test
    public void feedingByHandReachesTheFeederAndShowsToday() throws Exception {
        cloud.login("13800000144");
        cloud.call("addCamera", "device_id", "FEED-1", "device_name", "Feeder", "device_type", "OD");
        // A single plan of weight 3 at 08:00 is what tv_plan_total should report as plan_pet_eat
        // with "3".
        cloud.call("addFeedPlanWithoutId", "pet_id", "FEED-1", "trigger_time", "08:00", "weight", "3");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceBean feeder = Screens.device("FEED-1", "OD");
        feeder.setOnline("1");
        DeviceInfoActivity screen = Screens.open(DeviceInfoActivity.class, "intent_bean", feeder);
        // The plan arrives asynchronously, so the test waits for the formatted text rather than
        // checking it once.
        until(() -> text(screen, R.id.tv_plan_total).equals(screen.getString(R.string.plan_pet_eat, "3")));

        screen.findViewById(R.id.iv_full_feed).performClick();
        screen.fullScreenDialog.wheelView.setCurrentPosition(1); // two portions
        screen.fullScreenDialog.findViewById(R.id.btn_done).performClick();

        // Two portions fed by hand must show as "2" plus num_unit for today, reach the feeder as
        // feed "2", and appear in tv_already_peed.
        until(() -> text(screen, R.id.tv_today_feed).equals("2" + screen.getString(R.string.num_unit)));
        assertEquals("2", String.valueOf(Screens.sent(cloud, "feed")));
        assertEquals(screen.getString(R.string.already_pet_eat, "2") + screen.getString(R.string.num_unit), text(screen, R.id.tv_already_peed));
    }
}
