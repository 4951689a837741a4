package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartGatewayActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void aChildOfTheGatewayIsListedAndOpensItsScreen() throws Exception {
        cloud.login("13800000281");
        post("addDevice", Map.of("device_id", "GW-1", "device_type", "G-K1", "device_name", "Gateway"));
        post("addDevice", Map.of("device_id", "CURTAIN-1", "gateway_id", "GW-1", "device_type", "G-CM", "device_name", "Curtain", "device_status", "1"));
        SmartGatewayActivity screen = open(SmartGatewayActivity.class, "intent_bean", device("GW-1", "G-K1"));
        until(() -> screen.findViewById(R.id.tv_device_name) != null);
        ((android.view.View) screen.findViewById(R.id.tv_device_name).getParent()).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorCurtainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CURTAIN-1", ((Map<?, ?>) next.getSerializableExtra("DEVICE_ITEM")).get("device_id"));
    }
}
