package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A gateway child as DeviceFragment hands it on: the gateway's id, the child's id and type. */
    static DeviceBean child(String id, DeviceModel type) {
        DeviceBean bean = new DeviceBean();
        bean.setCameraId("GW-1");
        bean.setChildDeviceId(id);
        bean.setChildDeviceType(type);
        return bean;
    }

    static HashMap<String, Object> online() {
        HashMap<String, Object> item = new HashMap<>();
        item.put("device_status", "1");
        return item;
    }

    /** The last command of this code sent to the gateway, or null. */
    static Map<?, ?> sent(CloudRule cloud, String code) {
        Map<?, ?> found = null;
        for (Map<String, Object> c : cloud.cloud.commands()) {
            Map<?, ?> command = (Map<?, ?>) c.get("command");
            if ("GW-1".equals(c.get("device_id")) && code.equals(command.get("cmd"))) found = command;
        }
        return found;
    }

    /** E10: switching the plug on sends its power switch through the gateway and shows it on. */
    @Test
    public void switchingOnSendsThePowerSwitchThroughTheGateway() throws Exception {
        cloud.login("13800000105");
        SmartSocketActivity screen = Screens.open(SmartSocketActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "DEVICE_ITEM", online());
        CheckBox power = screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_0);
        TextView status = screen.findViewById(R.id.tv_status);
        until(() -> status.length() > 0); // the screen's own status query has answered (the plug is off)
        power.performClick();

        until(power::isChecked);
        Map<?, ?> command = sent(cloud, "SET_GATEWAY_DEVICE_STATUS");
        assertEquals("PLUG-1", command.get("device_id"));
        assertEquals("1", command.get("power_switch"));
    }

    /** E11: a 30-minute countdown picked in the dialog is sent to the plug and starts ticking. */
    @Test
    public void pickedCountdownIsSentAndShown() throws Exception {
        cloud.login("13800000133");
        SmartSocketActivity screen = Screens.open(SmartSocketActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "DEVICE_ITEM", online());
        screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_2).performClick();
        screen.timingDialog.minuteWheel.setCurrentPosition(30); // the user turns the minute wheel
        screen.timingDialog.findViewById(R.id.btn_done).performClick();

        until(() -> sent(cloud, "SET_COUNTDOWN_TASK") != null);
        assertEquals("1800", String.valueOf(sent(cloud, "SET_COUNTDOWN_TASK").get("count_down")));
        assertEquals("PLUG-1", sent(cloud, "SET_COUNTDOWN_TASK").get("device_id"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_timing_sum).getVisibility());
    }
}
