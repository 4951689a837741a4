package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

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

/** F14, F16: a linkage gets a condition (AddCondition, AddSubcondition) and an action (AddSubtask) and is saved. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentLinkageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private static Intent back(String key, String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return new Intent(RuntimeEnvironment.getApplication(), IntelligentLinkageActivity.class).putExtra(key, b);
    }

    @Test
    public void savesTheLinkageWithItsConditionAndAction() throws Exception {
        cloud.login("13800000107");
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        IntelligentLinkageActivity screen = c.get();
        c.newIntent(back("AddSubcondition", "device_id", "PIR-1", "condition", "motion", "device_name", "Hall"));
        c.newIntent(back("addTask", "device_id", "SW-1", "command", "on", "device_name", "Lamp"));
        ((EditText) screen.findViewById(R.id.et_name)).setText("Hall light");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<String, Object> saved = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("link")).get(0);
        assertEquals("Hall light", saved.get("name"));
        assertTrue(String.valueOf(saved.get("conditions")).contains("PIR-1"));
        assertTrue(String.valueOf(saved.get("tasks")).contains("SW-1"));
    }

    private static void tapRow(UniversalRecycleView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(index).findViewById(R.id.add_item).performClick();
    }

    @Test
    public void conditionPickedFromTheDeviceListComesBackToTheLinkage() throws Exception {
        String user = cloud.login("13800000121");
        cloud.cloud.add(user, "condition", Map.of("device_id", "PIR-1", "device_type", "G-IR", "device_name", "Hall", "type", "1"));
        cloud.cloud.add(user, "condition", Map.of("device_id", "PIR-1", "device_type", "G-IR", "brief", "Motion", "condition", "motion", "type", "2"));
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        c.get().findViewById(R.id.tv_condition).performClick();
        AddConditionActivity devices = Robolectric.buildActivity(AddConditionActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        until(() -> devices.conditionList.getAdapter() != null && devices.conditionList.getAdapter().getItemCount() == 1);
        tapRow(devices.conditionList, 0);
        AddSubconditionActivity conditions = Robolectric.buildActivity(AddSubconditionActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        until(() -> conditions.recycleView.getAdapter() != null && conditions.recycleView.getAdapter().getItemCount() == 2);
        tapRow(conditions.recycleView, 1);

        c.newIntent(shadowOf(conditions).getNextStartedActivity());
        assertEquals("motion", c.get().conditionAdapter.getItems().get(0).get("condition"));
        assertEquals("PIR-1", c.get().conditionAdapter.getItems().get(0).get("device_id"));
    }
}
