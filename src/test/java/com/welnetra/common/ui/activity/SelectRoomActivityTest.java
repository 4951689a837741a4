/*
 * Follows a room change that starts from device settings. Two rooms and a camera in the first are
 * created on the cloud, then settings opens the room picker, where the second room is picked and
 * saved. The test checks both the picker's result intent and the cloud's device list.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SelectRoomActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** From the device's settings, the camera moves from the hall to the study, on the cloud and back to the settings screen. */
    @Test
    public void deviceMovesToTheChosenRoom() throws Exception {
        cloud.login("13800000111");
        // addRoom returns a map holding the new id; it is turned into a String because getGroupId
        // and the result extra are compared as strings.
        String hall = String.valueOf(cloud.call("addRoom", "group_name", "Hall").get("id"));
        String study = String.valueOf(cloud.call("addRoom", "group_name", "Study").get("id"));
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "CAM-1", "device_type", "A2", "scene_name", "Hall"); // the room picked as it is added
        DeviceSettingsActivity settings = Screens.open(DeviceSettingsActivity.class, "intent_bean", Screens.device("CAM-1", "A2"));
        until(() -> hall.equals(settings.device.getGroupId())); // the settings name its room
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // time since boot, past ClickGuard
        settings.findViewById(R.id.device_rooms).performClick();
        // The picker is built from the intent settings started, so it gets the extras settings put
        // on it.
        SelectRoomActivity screen = Robolectric.buildActivity(SelectRoomActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView rooms = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycler_view)).recyclerView;
        // The adapter is set only after the rooms load, so the test waits for both the null check
        // and the count of two.
        until(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 2);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1080, 1920);
        // Position 1 is the second room, which the assertions below require to be the study.
        rooms.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        assertEquals(study, shadowOf(screen).getResultIntent().getStringExtra("selected_room_id"));
        // getDeviceList's data is a list of maps, one per device; the only device must now carry
        // the study's id as its group_id.
        List<Map<String, Object>> devices = (List<Map<String, Object>>) cloud.call("getDeviceList").get("data");
        assertEquals(study, devices.get(0).get("group_id"));
    }
}
