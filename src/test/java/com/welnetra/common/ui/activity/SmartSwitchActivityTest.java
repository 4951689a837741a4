/*
 * Opens the wall switch screen for a two-gang gateway child built with SmartSocketActivityTest's
 * helpers. Tapping the second gang's button must send SET_GATEWAY_DEVICE_STATUS with switch_2 "1"
 * for that child. Renaming the second gang through keyDialog must show the new name, and the name
 * must show again on a newly opened screen. The sent helper returns the last command of a code
 * sent to GW-1, so a later command with the same code would be the one read.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.online;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartSwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The second gang of a two-gang wall switch is switched on through the gateway. */
    @Test
    public void secondGangIsSwitchedOn() throws Exception {
        cloud.login("13800000106");
        SmartSwitchActivity screen = Screens.open(SmartSwitchActivity.class, "intent_bean", child("SW-2", DeviceModel.GK2), "DEVICE_ITEM", online());
        // radio_button_1 is the second button, index 1, which matches switch_2 in the command.
        CheckBox gang2 = screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_1);
        gang2.performClick();

        // The command is read only after the box turns checked, so it has been sent by then.
        until(gang2::isChecked);
        Map<?, ?> command = sent(cloud, "SET_GATEWAY_DEVICE_STATUS");
        assertEquals("SW-2", command.get("device_id"));
        assertEquals("1", command.get("switch_2"));
    }

    /** The second gang is renamed, and the name comes back when the switch is opened again. */
    @Test
    public void secondGangIsRenamed() throws Exception {
        cloud.login("13800000119");
        SmartSwitchActivity screen = Screens.open(SmartSwitchActivity.class, "intent_bean", child("SW-2", DeviceModel.GK2), "DEVICE_ITEM", online());
        // tv_name_1 is the second gang's label, counted from 0 like the buttons.
        screen.findViewById(R.id.tv_name_1).performClick();
        screen.keyDialog.setText(R.id.add_camera_id_edt, "Lamp");
        screen.keyDialog.getView(R.id.MessageDialog_RightBtn).performClick();
        TextView label = screen.findViewById(R.id.tv_name_1);
        until(() -> "Lamp".contentEquals(label.getText())); // the cloud took it

        // The second screen is built from fresh beans and shares no views with the first, so the
        // name it shows comes from its own load.
        SmartSwitchActivity again = Screens.open(SmartSwitchActivity.class, "intent_bean", child("SW-2", DeviceModel.GK2), "DEVICE_ITEM", online());
        TextView name = again.findViewById(R.id.tv_name_1);
        until(() -> "Lamp".contentEquals(name.getText()));
    }
}
