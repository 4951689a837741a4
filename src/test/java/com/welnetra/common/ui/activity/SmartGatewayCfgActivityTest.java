package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartGatewayCfgActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B15: the gateway finds the door sensor, and "send" adds the unbound sensor to the gateway. */
    @Test
    public void foundSensorIsAddedToTheGateway() throws Exception {
        cloud.login("13800000136");
        SmartGatewayCfgActivity screen = Screens.open(SmartGatewayCfgActivity.class, "device_id", "GW-1", "device_type", DeviceModel.GMC.getDeviceTAG());
        until(() -> sent(cloud, "SET_GATEWAY_DEVICE_MATCH_START") != null);
        // The sensor's pairing button is pressed: the gateway lists it among the devices it found.
        cloud.call("sendCommand", "device_id", "GW-1", "command",
                "{\"cmd\":\"SET_GATEWAY_FIND_DEVICE_LIST\",\"device_list\":[{\"device_id\":\"DOOR-1\",\"device_type\":\"G-MC\"}]}");
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the countdown polls every 5 s
            return screen.selectAdapter.getData().size() == 1;
        });
        screen.findViewById(R.id.tv_send_wifi).performClick();

        until(() -> sent(cloud, "SET_GATEWAY_DEVICE_ADD") != null);
        assertEquals(Collections.singletonList("DOOR-1"), sent(cloud, "SET_GATEWAY_DEVICE_ADD").get("device_id"));
    }
}
