package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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

    /** Taps the device list's row as the user does and opens the screen it starts. */
    static SmartSocketActivity openFromList(DevicesActivity devices, int row) throws Exception {
        RecyclerView list = devices.findViewById(R.id.recycle_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        Screens.forgetTaps();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rl_item_layout).performClick();
        return Robolectric.buildActivity(SmartSocketActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
    }

    /** The plug switched on through the gateway shows on when reopened from the device list. */
    @Test
    public void plugSwitchedOnShowsOnWhenReopened() throws Exception {
        cloud.login("13800000105");
        cloud.call("addDevice", "device_id", "PLUG-1", "gateway_id", "GW-1", "device_type", "G-C1", "device_name", "Plug");
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        SmartSocketActivity screen = openFromList(devices, 0);
        CheckBox power = screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_0);
        TextView status = screen.findViewById(R.id.tv_status);
        until(() -> status.length() > 0); // the screen's own status query has answered (the plug is off)
        power.performClick();
        until(power::isChecked);
        assertEquals("PLUG-1", sent(cloud, "SET_GATEWAY_DEVICE_STATUS").get("device_id"));
        screen.finish();

        SmartSocketActivity again = openFromList(devices, 0);
        TextView shown = again.findViewById(R.id.tv_status);
        until(() -> shown.length() > 0);
        assertEquals(again.getString(R.string.socket_open), shown.getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_0)).isChecked());
    }

    /** A 30-minute countdown picked in the dialog is sent to the plug and starts ticking, and ticks again when the plug is reopened. */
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

        SmartSocketActivity again = Screens.open(SmartSocketActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "DEVICE_ITEM", online());
        TextView left = again.findViewById(R.id.tv_timing_sum);
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the screen ticks each second
            return String.valueOf(left.getText()).matches("00:(29:\\d\\d|30:00)");
        });
    }
}
