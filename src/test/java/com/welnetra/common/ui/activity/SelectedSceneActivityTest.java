package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SelectedSceneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B19: name the scanned gateway, pick a room and bind it to the account. */
    @Test
    public void namedGatewayIsBoundInTheChosenRoom() throws Exception {
        cloud.login("13800000104");
        cloud.call("addRoom", "group_name", "Hall");
        cloud.cloud.joined("GW-9", "GW", null, null); // the scanned gateway is on the network
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GW5);
        SelectedSceneActivity screen = Screens.open(SelectedSceneActivity.class, "intent_string", "GW-9", "IS_BIND", true);
        RecyclerView rooms = screen.findViewById(R.id.recycle_view);
        until(() -> rooms.getAdapter().getItemCount() == 1);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1080, 1920);
        rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.scene_name).performClick();
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("HallGateway");
        screen.findViewById(R.id.WDevice_GLW).performClick();

        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen closes 100 ms after the bind
            return screen.isFinishing();
        });
        List<Map<String, Object>> devices = (List<Map<String, Object>>) cloud.call("getDeviceList").get("data");
        assertEquals(1, devices.size());
        assertEquals("GW-9", devices.get(0).get("device_id"));
        assertEquals("GW", devices.get(0).get("device_type"));
        assertEquals("HallGateway", devices.get(0).get("device_name"));
        assertEquals("Hall", devices.get(0).get("scene_name"));
    }
}
