package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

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

import app.run.CloudRule;

/** F10, F11: a new one-click scene is saved with its name, the icon picked in Icon and the action picked in AddSubtask. */
@RunWith(RobolectricTestRunner.class)
public class OneClickExecutionActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void savesTheNamedSceneWithItsAction() throws Exception {
        cloud.login("13800000105");
        ActivityController<OneClickExecutionActivity> c = Robolectric.buildActivity(OneClickExecutionActivity.class).setup();
        OneClickExecutionActivity screen = c.get();
        until(() -> screen.selectionCamera != null);
        // SubtaskAddAdapter hands the picked action back in an "addTask" bundle.
        Bundle task = new Bundle();
        task.putString("device_id", "SW-1");
        task.putString("device_name", "Lamp");
        task.putString("command", "on");
        task.putString("position", "0");
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), OneClickExecutionActivity.class).putExtra("addTask", task));
        screen.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        IconActivity icons = Robolectric.buildActivity(IconActivity.class, pick).setup().get();
        icons.iconList.measure(0, 0);
        icons.iconList.layout(0, 0, 1000, 1000);
        icons.iconList.getChildAt(3).findViewById(R.id.ll_icon).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Home");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<String, Object> saved = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("one")).get(0);
        assertEquals("Home", saved.get("name"));
        assertEquals("3", saved.get("icon"));
        assertEquals("[\"{\\\"device_id\\\":\\\"SW-1\\\",\\\"command\\\":\\\"on\\\"}\"]", saved.get("tasks"));
    }
}
