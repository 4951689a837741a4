package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import app.device.model.DeviceModel;
import app.frame.core.util.MapUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceNetCfgActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The gateway starts matching, finds the lock held in pairing mode at the next poll and binds it under itself. */
    @Test
    public void lockFoundByTheGatewayIsAdded() throws Exception {
        cloud.login("13800000132");
        DeviceNetCfgActivity screen = Screens.open(DeviceNetCfgActivity.class, "intent_string", "GW-1", "device_type_str", DeviceModel.I9P.getDeviceTAG());
        until(() -> sent(cloud, "SET_GATEWAY_DEVICE_MATCH_START") != null);
        cloud.cloud.pairing("GW-1", "LOCK-1", "LOCK"); // the lock's pairing button is held near the gateway

        Intent[] next = new Intent[1];
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the countdown polls every 5 s
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Collections.singletonList("LOCK-1"), sent(cloud, "SET_GATEWAY_DEVICE_ADD").get("device_id"));
        assertEquals("GW-1", MapUtils.getMapList(cloud.call("getDeviceList"), "data").get(0).get("gateway_id"));
    }
}
