package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import app.home.fragment.AutomationFragment;
import app.run.CloudRule;

/** A timed task gets its repeat days from AddTime and its action, is saved, opens again from its row with its action, and once saved again is deleted from its row. */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTaskActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void savesTheTaskWithTheDaysPickedInAddTime() throws Exception {
        cloud.login("13800000106");
        Bound.device(cloud, "PLUG-1", "G-C1");
        ActivityController<AddTimeTaskActivity> c = Robolectric.buildActivity(AddTimeTaskActivity.class).setup();
        AddTimeTaskActivity screen = c.get();
        Screens.pickAction(c, 1, 0, 2, 1); // the plug: Off

        screen.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddTimeActivity days = Robolectric.buildActivity(AddTimeActivity.class, pick).setup().get();
        days.findViewById(R.id.ev_repeat).performClick();
        days.findViewById(R.id.cb_sunday).performClick();
        days.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(days).getResultCode());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(days).getResultIntent());

        ((EditText) screen.findViewById(R.id.et_name)).setText("Lights out");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        Map<String, Object> saved = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("timer")).get(0);
        assertEquals("Lights out", saved.get("name"));
        assertEquals("08:00", saved.get("trigger_time"));
        assertEquals("1", saved.get("repeat"));
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", saved.get("time_list"));

        // Its row on the automation page opens it again with its action, and it saves again.
        AutomationFragment page = automations();
        row(page).performClick();
        AddTimeTaskActivity edit = Robolectric.buildActivity(AddTimeTaskActivity.class, shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals(1, edit.taskList.size());
        edit.findViewById(R.id.NavBar_RightText).performClick();
        until(edit::isFinishing);
        Map<String, Object> again = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("timer")).get(0);
        assertTrue(String.valueOf(again.get("tasks")).contains("power_switch"));

        // Listed again, the saved task is long-pressed and deleted.
        AutomationFragment listed = automations();
        row(listed).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()); // OK, not "sign out"
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View emptied = listed.getView(), empty = emptied.findViewById(R.id.rl_no_data);
        until(() -> empty.isShown() && !listed.timeList.isShown());
        assertEquals("暂无数据", ((TextView) empty).getText().toString()); // the emptied page says so
        for (int id : new int[]{R.id.onkey_item, R.id.task_item, R.id.execute_item}) { // and shows no row's button of its own
            assertTrue(emptied.findViewById(id) == null || !emptied.findViewById(id).isShown());
        }
        assertEquals(List.of(), ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("timer"));
    }

    /** The automation page opened on its tab, its timed task listed. */
    private static AutomationFragment automations() throws InterruptedException {
        IntelligentActivity automations = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
        automations.findViewById(R.id.fragment_rb_right).performClick();
        AutomationFragment page = automations.linkageFragment;
        until(() -> page.taskAdapter.getItemCount() == 1);
        return page;
    }

    /** The timed task's row, the list laid out. */
    private static View row(AutomationFragment page) {
        page.timeList.measure(0, 0);
        page.timeList.layout(0, 0, 1000, 2000);
        return page.timeList.getChildAt(0).findViewById(R.id.task_item);
    }
}
