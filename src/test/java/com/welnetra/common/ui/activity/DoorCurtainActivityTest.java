/*
 * Tests the door curtain screen for a gateway child device built with SmartSocketActivityTest's
 * helpers. A state report sent through the cloud sets the curtain's figures, the screen shows a
 * percentage, and pressing the control bar's first button should send a gateway status command
 * with the motor stopped.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.online;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DoorCurtainActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The curtain shows how far it is open, and "stop" stops its motor. */
    @Test
    public void showsOpenPercentageAndStopsTheMotor() throws Exception {
        cloud.login("13800000108");
        // The report carries open_pct 30, while the screen is expected to show 70%. That is 100 −
        // 30.
        cloud.call("sendCommand", "device_id", "DC-1", "command", "{\"open_pct\":\"30\"}"); // the curtain reports its state
        DoorCurtainActivity screen = Screens.open(DoorCurtainActivity.class, "intent_bean", child("DC-1", DeviceModel.GCM), "DEVICE_ITEM", online());
        TextView progress = screen.findViewById(R.id.tv_progress);
        // The label ends with a full-width colon and the figure, so endsWith matches whatever text
        // the resource puts in front.
        until(() -> String.valueOf(progress.getText()).endsWith("：70%"));
        screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_1).performClick();

        // sent yields null until a command of that name has reached the cloud, so the wait polls
        // before any field is read.
        until(() -> sent(cloud, "SET_GATEWAY_DEVICE_STATUS") != null);
        assertEquals("DC-1", sent(cloud, "SET_GATEWAY_DEVICE_STATUS").get("device_id"));
        assertEquals("stop", sent(cloud, "SET_GATEWAY_DEVICE_STATUS").get("motor_direction"));
    }
}
