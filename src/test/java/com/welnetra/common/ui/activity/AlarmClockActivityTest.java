/*
 * Checks a camera's alarm-clock screen against the cloud the test runs: one alarm clock added at
 * 07:30 through the addAlarmClock call shows as a single row, and the navigation bar's right
 * button starts AddAlarmClockActivity with the same camera. The login comes first so that the
 * later cloud call and the screen both act for that account.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The camera's alarm clock is listed, and "add" opens the new-alarm screen for the camera. */
    @Test
    public void alarmIsListedAndAddOpensTheEditor() throws Exception {
        cloud.login("13800000127");
        cloud.call("addAlarmClock", "device_id", "CAM-1", "time", "07:30");
        AlarmClockActivity screen = Screens.open(AlarmClockActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        // The pull-to-refresh widget wraps a RecyclerView, and the test counts rows through its
        // public recyclerView field.
        RecyclerView alarms = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        // The list fills after a cloud round trip, so the condition is polled, and the adapter is
        // checked for null before its count is read.
        until(() -> alarms.getAdapter() != null && alarms.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.NavBar_RightFirst).performClick();

        // Robolectric only records the started intent; reading it here checks the target class and
        // the DeviceBean passed on under the same "intent_string" key the screen was opened with.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddAlarmClockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CAM-1", ((DeviceBean) next.getSerializableExtra("intent_string")).getCameraId());
    }
}
