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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckBindActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The screen counts down and waits until the camera that heard this account's settings joins, then goes on to naming and binding it; a second camera of the series is added beside the first, and the device list's cards show each in its room. */
    @Test
    public void joinedCamerasAreNamedAndBoundEach() throws Exception {
        String uid = cloud.login("13800000131");
        DeviceModel.A2.setDeviceUUID(null); // a new camera, not a Wi-Fi reset
        DeviceModel.A2.setResultWifi(false);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2);
        cloud.call("addRoom", "group_name", "Porch");
        cloud.call("addRoom", "group_name", "Shed");
        joinAndName(uid, "CAM-D3SW", 0, "GardenCam");
        joinAndName(uid, "CAM-D3SW2", 1, "ShedCam");

        List<Map<String, Object>> devices = (List<Map<String, Object>>) cloud.call("getDeviceList").get("data");
        assertEquals(2, devices.size());
        assertEquals(List.of("CAM-D3SW", "GardenCam"), List.of(devices.get(0).get("device_id"), devices.get(0).get("device_name")));
        assertEquals(List.of("CAM-D3SW2", "ShedCam"), List.of(devices.get(1).get("device_id"), devices.get(1).get("device_name")));

        RecyclerView cards = Screens.open(DevicesActivity.class).findViewById(R.id.recycle_view);
        until(() -> cards.getAdapter().getItemCount() == 3); // the two cameras and the add card
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        assertEquals(List.of("Porch", "Shed"), List.of(room(cards, 0), room(cards, 1)));
    }

    /** The room a device list card shows. */
    private static String room(RecyclerView cards, int position) {
        return ((TextView) cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_device_addr)).getText().toString();
    }

    private void joinAndName(String uid, String id, int room, String name) throws Exception {
        DeviceCheckBindActivity screen = Screens.open(DeviceCheckBindActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first poll
        assertEquals("115 秒，设备正在联网", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        cloud.cloud.joined(id, "A3", "HomeNet", uid); // the camera heard the tones and joined
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next poll
        Intent[] next = new Intent[1];
        // a poll still in flight for an earlier camera may have started its naming again: this camera's is waited for
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null && id.equals(next[0].getStringExtra("intent_string")));
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        screen.finish();

        SelectedSceneActivity naming = Robolectric.buildActivity(SelectedSceneActivity.class, next[0]).setup().get();
        Screens.nameInTheRoom(naming, 2, room, name);
    }
}
