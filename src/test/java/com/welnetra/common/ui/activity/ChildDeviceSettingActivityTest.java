/*
 * Checks that turning on a child device's at-home switch, from its gateway's settings screen, is
 * stored in the cloud for that child.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.device.api.ApiClient2;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ChildDeviceSettingActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void turningAChildsAtHomeSwitchOnSavesIt() throws Exception {
        cloud.login("13800000282");
        // The gateway is added first, and the door sensor names it as gateway_id, so the sensor is
        // the child shown under GW-2.
        post("addDevice", Map.of("device_id", "GW-2", "device_type", "G-K1", "device_name", "Gateway"));
        post("addDevice", Map.of("device_id", "DOOR-1", "gateway_id", "GW-2", "device_type", "G-DL", "device_name", "Door sensor"));
        ChildDeviceSettingActivity screen = open(ChildDeviceSettingActivity.class, "intent_bean", device("GW-2", "G-K1"));
        // The switch exists only once the child list has loaded, so its lookup is retried before
        // the click.
        until(() -> screen.findViewById(R.id.switch_open) != null);
        screen.findViewById(R.id.switch_open).performClick();
        // A one-element array lets the callback lambda keep the latest status reply, which a plain
        // local variable would not allow.
        Map<?, ?>[] status = {Map.of()};
        until(() -> { // the switch's call and this read race: ask until the cloud holds it
            ApiClient2.getInstance().request("T", "getDeviceStatus", Map.of("device_id", "DOOR-1"), null, false, false, false, r -> status[0] = r.getResultMap());
            return "1".equals(status[0].get("home"));
        });
    }
}
