package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceModel;
import app.run.CloudRule;

/** A scene switch lists the keys of its type; a key gets an action, its task is saved, and the key pressed on the switch's screen runs it; a key with none runs nothing. */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchEditActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void keyTaskIsSavedWithThePickedActionAndRuns() throws Exception {
        cloud.login("13800000118");
        cloud.call("addDevice", "device_id", "PLUG-1", "gateway_id", "GW-1", "device_type", "G-C1", "device_name", "Plug");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneSwitchEditActivity.class)
                .putExtra("intent_bean", SmartSocketActivityTest.child("SK-1", DeviceModel.GSK4));
        SceneSwitchEditActivity keys = Robolectric.buildActivity(SceneSwitchEditActivity.class, intent).setup().get();
        until(() -> keys.adapter.getItemCount() == 4); // a G-S-K4 has four keys
        keys.recyclerView.measure(0, 0);
        keys.recyclerView.layout(0, 0, 1000, 1000);
        keys.recyclerView.getChildAt(0).performClick();

        ActivityController<SceneSwitchTaskActivity> c = Robolectric.buildActivity(SceneSwitchTaskActivity.class,
                shadowOf(keys).getNextStartedActivity()).setup();
        SceneSwitchTaskActivity task = c.get();
        Screens.pickAction(c, 1, 0, 2, 0); // the plug: On
        task.findViewById(R.id.NavBar_RightText).performClick();

        until(task::isFinishing);
        Map<?, ?> saved = ((List<Map<?, ?>>) cloud.call("getSwitchTaskList").get("data")).get(0);
        assertEquals("SK-1", saved.get("device_id"));
        assertTrue(String.valueOf(saved.get("directions")).contains("PLUG-1"));
        assertTrue(String.valueOf(saved.get("conditions")).contains("switch_1"));

        // Key 1 pressed on the switch's screen: the plug gets its switch as its own screen sends it.
        SensorActivity sensor = Screens.open(SensorActivity.class, "intent_bean", SmartSocketActivityTest.child("SK-1", DeviceModel.GSK4),
                "DEVICE_ITEM", SmartSocketActivityTest.online());
        sensor.findViewById(R.id.rl_btn_1).performClick();
        until(() -> sensor.getString(R.string.opera_success).equals(ShadowToast.getTextOfLatestToast())); // the task ran
        Map<String, Object> sent = cloud.cloud.commands().stream().filter(s -> "PLUG-1".equals(s.get("device_id"))).findFirst().get();
        assertEquals(Map.of("power_switch", "1"), sent.get("command"));

        // A key with no task (the third, rl_btn_3) tells so and sends nothing.
        int commands = cloud.cloud.commands().size();
        sensor.findViewById(R.id.rl_btn_3).performClick();
        until(() -> sensor.getString(R.string.fun_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(commands, cloud.cloud.commands().size());
    }
}
