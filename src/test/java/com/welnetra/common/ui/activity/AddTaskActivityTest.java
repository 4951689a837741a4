/*
 * Tests the task-adding screen both as a step inside the linkage editor and on its own. The delay
 * helper opens the delay dialog, sets its two wheels and confirms. The first test carries the
 * resulting Intent back to the linkage screen by hand, saves the linkage and checks the 90-second
 * step at the cloud. The second checks that a zero delay is rejected with a toast while the dialog
 * stays open.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.dialog.DelayTimeDialog;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Opens the delay dialog of AddTask and turns its wheels. */
    private static DelayTimeDialog delay(AddTaskActivity screen, int minutes, int seconds) {
        // The dialog is taken as the latest one shown, so this click must open the last dialog
        // before it is read.
        screen.findViewById(R.id.ev_delay).performClick();
        DelayTimeDialog dialog = (DelayTimeDialog) ShadowDialog.getLatestDialog();
        // The parameter minutes goes to hourWheel and seconds to minuteWheel, so a call with 1 and
        // 30 sets them to positions 1 and 30.
        dialog.hourWheel.setCurrentPosition(minutes);
        dialog.minuteWheel.setCurrentPosition(seconds);
        // Returning the dialog lets a caller check afterwards whether done closed it.
        dialog.findViewById(R.id.btn_done).performClick();
        return dialog;
    }

    /** A delay of 1 min 30 s from AddTask becomes a step of the linkage, saved as 90 seconds. */
    @Test
    public void delayBecomesALinkageStep() throws Exception {
        cloud.login("13800000341");
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        IntelligentLinkageActivity linkage = c.get();
        Bundle task = new Bundle();
        task.putString("device_id", "SW-1");
        task.putString("command", "on");
        // newIntent delivers the task Bundle under addTask to the running linkage screen, before
        // the add-task button is pressed.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), IntelligentLinkageActivity.class).putExtra("addTask", task));
        linkage.findViewById(R.id.tv_add_task).performClick();
        // The Intent the linkage screen started for a result is used to build AddTaskActivity, and
        // later to route its result back.
        Intent toAdd = shadowOf(linkage).getNextStartedActivityForResult().intent;
        AddTaskActivity screen = Robolectric.buildActivity(AddTaskActivity.class, toAdd).setup().get();
        // 1 minute and 30 seconds gives 1*60+30 = 90, the value expected in the result Intent's
        // delay extra.
        delay(screen, 1, 30);

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(90, result.getIntExtra("delay", 0));
        // The result is handed to the linkage screen by hand with receiveResult, using the
        // screen's own result code and Intent.
        shadowOf(linkage).receiveResult(toAdd, shadowOf(screen).getResultCode(), result);
        // The delay step is read at position 1 of the adapter's items.
        assertEquals(90, linkage.taskAdapter.getItems().get(1).get("delay"));

        Bundle condition = new Bundle();
        condition.putString("device_id", "PIR-1");
        condition.putString("condition", "motion");
        // A condition is delivered under AddSubcondition in the same way, and a name is set,
        // before the nav bar's right text saves the linkage.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), IntelligentLinkageActivity.class).putExtra("AddSubcondition", condition));
        ((EditText) linkage.findViewById(R.id.et_name)).setText("Hall light");
        linkage.findViewById(R.id.NavBar_RightText).performClick();
        until(linkage::isFinishing);
        // The saved linkage is the first entry of the link list inside getTaskList's data map.
        Map<?, ?> saved = ((List<Map<?, ?>>) ((Map<?, ?>) cloud.call("getTaskList").get("data")).get("link")).get(0);
        // tasks is read as a string in which the step's JSON is escaped, hence the backslashed
        // quotes: the step must hold delay 90 with unit s.
        assertTrue(String.valueOf(saved.get("tasks")).contains("{\\\"delay\\\":90,\\\"unit\\\":\\\"s\\\"}"));
    }

    /** A delay of 00:00 is refused and the dialog stays open. */
    @Test
    public void zeroDelayIsRefused() {
        // Here the addTask extra is the string addCondition rather than a Bundle, and no login is
        // made before the screen is built.
        AddTaskActivity screen = Robolectric.buildActivity(AddTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddTaskActivity.class).putExtra("addTask", "addCondition")).setup().get();
        DelayTimeDialog dialog = delay(screen, 0, 0);
        // The toast text is compared exactly, so any change to that message string fails this
        // test.
        assertEquals("延时时间不能为00:00！", ShadowToast.getTextOfLatestToast());
        // The dialog still showing and the screen not finishing together show that the done click
        // was turned down.
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
