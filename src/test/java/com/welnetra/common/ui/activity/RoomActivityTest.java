/*
 * Opens a room screen the way the host does and checks what it shows and starts. The test logs in,
 * adds a room and two cameras (only CAM-1 is put in that room) and fetches the room's row back
 * from list/room. It opens RoomActivity with that row, checks the title and waits for one device
 * in the adapter. It then taps the row and inspects the intent the screen started.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A room started by the host shows the devices added to it, and a tap opens the device. */
    @Test
    public void roomListsItsDevicesAndOpensOne() throws Exception {
        cloud.login("13800000176");
        cloud.call("addRoom", "group_name", "Hall");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2", "scene_name", "Hall");
        cloud.call("addCamera", "device_id", "CAM-2", "device_name", "Yard", "device_type", "A2");
        Map<String, Object> hall = ((List<Map<String, Object>>) cloud.call("list/room", "group_name", "Hall").get("data")).get(0);

        // The cloud's map is copied into a HashMap because Screens.open casts any extra that is
        // not an Integer or Boolean to Serializable.
        RoomActivity room = Screens.open(RoomActivity.class, "ITEM", new HashMap<>(hall));
        assertEquals("Hall", ((TextView) room.findViewById(R.id.NavBar_Title)).getText().toString());
        RecyclerView list = room.refreshList.getRecyclerView();
        until(() -> room.roomAdapter.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past ClickGuard
        // Robolectric lays out nothing by itself, so the list is measured and given a 1080x1920
        // frame; without it getChildAt(0) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.rl_item_layout).performClick();

        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CAM-1", ((DeviceBean) next.getSerializableExtra("intent_bean")).getCameraId());
    }
}
