/*
 * Checks gateway binding from the naming screen. A Hall room is created, gateway GW-9 is reported
 * as joined and the bind checker is set to the GW5 model. The screen is then opened for GW-9 with
 * IS_BIND true, and Screens.nameInTheRoom enters a name. The cloud must afterwards list one device
 * with that id, type, name and room.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SelectedSceneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Name the scanned gateway, pick a room and bind it to the account. */
    @Test
    public void namedGatewayIsBoundInTheChosenRoom() throws Exception {
        cloud.login("13800000104");
        cloud.call("addRoom", "group_name", "Hall");
        cloud.cloud.joined("GW-9", "GW", null, null); // the scanned gateway is on the network
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GW5);
        SelectedSceneActivity screen = Screens.open(SelectedSceneActivity.class, "intent_string", "GW-9", "IS_BIND", true);
        Screens.nameInTheRoom(screen, "HallGateway");

        List<Map<String, Object>> devices = (List<Map<String, Object>>) cloud.call("getDeviceList").get("data");
        // Exactly one device means the gateway was added once.
        assertEquals(1, devices.size());
        assertEquals("GW-9", devices.get(0).get("device_id"));
        assertEquals("GW", devices.get(0).get("device_type"));
        assertEquals("HallGateway", devices.get(0).get("device_name"));
        assertEquals("Hall", devices.get(0).get("scene_name"));
    }
}
