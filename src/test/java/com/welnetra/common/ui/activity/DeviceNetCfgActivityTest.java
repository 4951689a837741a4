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
        addsTheLockItFinds();
        assertEquals("GW-1", MapUtils.getMapList(cloud.call("getDeviceList"), "data").get(0).get("gateway_id"));
    }

    /** A gateway that already holds a door sensor, but no lock, matches for the lock all the same. */
    @Test
    public void lockIsAddedBesideTheGatewaysOtherDevices() throws Exception {
        cloud.login("13800009905");
        SmartGatewayCfgActivityTest.subscribe();
        Bound.device(cloud, "GW-1", DeviceModel.GW5.getDeviceTAG());
        SmartGatewayCfgActivityTest.pair(cloud, "GW-1", "DOOR-1", DeviceModel.GMC.getDeviceTAG());
        addsTheLockItFinds();
    }

    /** Opens the screen for GW-1, holds a lock in pairing mode near it and waits for the lock to be added and named next. */
    private void addsTheLockItFinds() throws Exception {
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
    }
}
