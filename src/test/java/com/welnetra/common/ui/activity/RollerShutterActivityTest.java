/*
 * Checks the roller-shutter screen against the fake cloud that CloudRule provides. A logged-in
 * user opens the screen for a GRM gateway child, with an online status. The test waits until the
 * cloud has recorded the screen's first command, then taps the second radio button of the control
 * bar. Finally it reads back the device id and motor direction the cloud passed on.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.online;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class RollerShutterActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Once the shutter has read its open percentage, "up" drives its motor up. */
    @Test
    public void upDrivesTheMotorUp() throws Exception {
        cloud.login("13800000107");
        RollerShutterActivity screen = Screens.open(RollerShutterActivity.class, "intent_bean", child("RS-1", DeviceModel.GRM), "DEVICE_ITEM", online());
        until(() -> cloud.cloud.commands().size() == 1); // the open_pct query
        // Clicking only after exactly one command was recorded makes the tap's command the next
        // one the cloud sees.
        screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_2).performClick();

        until(() -> sent(cloud, "SET_GATEWAY_DEVICE_STATUS") != null);
        assertEquals("RS-1", sent(cloud, "SET_GATEWAY_DEVICE_STATUS").get("device_id"));
        assertEquals("up", sent(cloud, "SET_GATEWAY_DEVICE_STATUS").get("motor_direction"));
    }
}
