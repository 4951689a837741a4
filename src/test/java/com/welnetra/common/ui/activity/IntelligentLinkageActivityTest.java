package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

    /** Lays the list out and returns its row's view. */
    private static View row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks, from IntelligentLinkage's "add condition", the device at deviceRow and then its condition at conditionRow, as a user does. */
    static void pick(ActivityController<IntelligentLinkageActivity> c, int devicesShown, int deviceRow, int conditionsShown, int conditionRow) throws Exception {
        c.get().findViewById(R.id.tv_condition).performClick();
        AddConditionActivity devices = Robolectric.buildActivity(AddConditionActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        until(() -> devices.conditionList.getAdapter() != null && devices.conditionList.getAdapter().getItemCount() == devicesShown);
        row(devices.conditionList, deviceRow).findViewById(R.id.add_item).performClick();
        AddSubconditionActivity conditions = Robolectric.buildActivity(AddSubconditionActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        until(() -> conditions.recycleView.getAdapter() != null && conditions.recycleView.getAdapter().getItemCount() == conditionsShown);
        row(conditions.recycleView, conditionRow).findViewById(R.id.add_item).performClick();
        c.newIntent(shadowOf(conditions).getNextStartedActivity());
    }

    /** F16: of the bound devices, the multi-switch and the door sensor can trigger; the door opening and a key press become the linkage's conditions. */
    @Test
    public void conditionsPickedFromTheBoundDevicesComeBackToTheLinkage() throws Exception {
        cloud.login("13800000121");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2");
        cloud.call("addCamera", "device_id", "KEYS-1", "device_name", "Hall keys", "device_type", "G-S-K6");
        cloud.call("addCamera", "device_id", "DOOR-1", "device_name", "Front door", "device_type", "G-MC");
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();

        pick(c, 2, 1, 2, 0);
        pick(c, 2, 0, 6, 1);

        RecyclerView chosen = c.get().findViewById(R.id.subcondition_list);
        assertEquals(2, chosen.getAdapter().getItemCount());
        assertEquals("Front door", text(row(chosen, 0), R.id.tv_device_name));
        assertEquals("Door opened", text(row(chosen, 0), R.id.tv_device_features));
        assertEquals("Hall keys", text(row(chosen, 1), R.id.tv_device_name));
        assertEquals("Key 2 pressed", text(row(chosen, 1), R.id.tv_device_features));
    }
}
