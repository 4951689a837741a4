package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.run.CloudRule;

/** F19: a scene-switch key gets an action and its task is saved. */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchEditActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void keyTaskIsSavedWithThePickedAction() throws Exception {
        String user = cloud.login("13800000118");
        cloud.cloud.add(user, "scene_switches", Map.of("brief", "Key 1", "condition", "k1"));
        DeviceBean key = new DeviceBean();
        key.setCameraId("GW-1");
        key.setChildDeviceId("SK-1");
        key.setChildDeviceType(DeviceModel.GK2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneSwitchEditActivity.class).putExtra("intent_bean", key);
        SceneSwitchEditActivity keys = Robolectric.buildActivity(SceneSwitchEditActivity.class, intent).setup().get();
        until(() -> keys.adapter.getItemCount() == 1);
        keys.recyclerView.measure(0, 0);
        keys.recyclerView.layout(0, 0, 1000, 1000);
        keys.recyclerView.getChildAt(0).performClick();

        ActivityController<SceneSwitchTaskActivity> c = Robolectric.buildActivity(SceneSwitchTaskActivity.class,
                shadowOf(keys).getNextStartedActivity()).setup();
        Bundle task = new Bundle();
        task.putString("device_id", "SW-1");
        task.putString("command", "on");
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), SceneSwitchTaskActivity.class).putExtra("addTask", task));
        c.get().findViewById(R.id.NavBar_RightText).performClick();

        until(c.get()::isFinishing);
        Map<?, ?> saved = ((List<Map<?, ?>>) cloud.call("getSwitchTaskList").get("data")).get(0);
        assertEquals("SK-1", saved.get("device_id"));
        assertTrue(String.valueOf(saved.get("directions")).contains("SW-1"));
        assertTrue(String.valueOf(saved.get("conditions")).contains("k1"));
    }
}
