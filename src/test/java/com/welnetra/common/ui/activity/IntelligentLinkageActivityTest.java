package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.home.fragment.AutomationFragment;
import app.run.CloudRule;

/** A linkage gets a condition (AddCondition, AddSubcondition) and an action (AddSubtask), is saved, switched, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentLinkageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A linkage made of a scene switch's key and the plug's action (its action saved without the key's condition) is listed on the automation page, switched off there, opened again in its editor with both and, saved again, long-pressed and deleted. */
    @Test
    public void savedLinkageIsListedSwitchedAndOpenedAgain() throws Exception {
        cloud.login("13800000107");
        Bound.device(cloud, "KEYS-1", "G-S-K4");
        Bound.device(cloud, "PLUG-1", "G-C1");
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        pick(c, 1, 0, 4, 0); // key 1 pressed
        Screens.pickAction(c, 1, 0, 2, 0); // the plug: On
        ((EditText) c.get().findViewById(R.id.et_name)).setText("Hall light");
        c.get().findViewById(R.id.NavBar_RightText).performClick();
        until(c.get()::isFinishing);
        assertFalse(String.valueOf(linkage().get("tasks")).contains("condition")); // the plug's action carries none of the key's keys

        AutomationFragment page = linkages();
        row(page.linkageList, 0).findViewById(R.id.notifi_switch).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null); // the cloud's answer
        assertEquals("0", linkage().get("switch"));
        row(page.linkageList, 0).findViewById(R.id.execute_item).performClick();
        ActivityController<IntelligentLinkageActivity> edit = Robolectric.buildActivity(IntelligentLinkageActivity.class, shadowOf(page.getActivity()).getNextStartedActivity()).setup();
        assertEquals("Key 1 pressed", text(row(edit.get().conditionList, 0), R.id.tv_device_features));
        assertEquals("KEYS-1", text(row(edit.get().conditionList, 0), R.id.tv_device_name));
        assertEquals(1, edit.get().taskList.getAdapter().getItemCount());
        edit.get().findViewById(R.id.NavBar_RightText).performClick();
        until(edit.get()::isFinishing);
        assertTrue(String.valueOf(linkage().get("conditions")).contains("switch_1"));
        assertTrue(String.valueOf(linkage().get("tasks")).contains("PLUG-1"));

        AutomationFragment listed = linkages();
        row(listed.linkageList, 0).findViewById(R.id.execute_item).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> listed.getView().findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("link"));
    }

    private Map<String, Object> linkage() throws Exception {
        return ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("link")).get(0);
    }

    /** The automation page opened on its tab, its one linkage listed. */
    static AutomationFragment linkages() throws InterruptedException {
        IntelligentActivity automations = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
        automations.findViewById(R.id.fragment_rb_right).performClick();
        AutomationFragment page = automations.linkageFragment;
        until(() -> page.executeAdapter.getItemCount() == 1);
        return page;
    }

    /** Lays the list out and returns its row's view. */
    static View row(RecyclerView list, int index) {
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

    /** Of the bound devices, the multi-switch and the door sensor can trigger; the door opening and a key press become the linkage's conditions. */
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
