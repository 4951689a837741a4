/*
 * Exercises the automation tab of IntelligentActivity against data made through CloudRule. Setup
 * logs in, saves one one-click scene, one timed task and one linkage, opens the tab and waits for
 * its three adapters to fill. The tests then check each list, delete the timed task by long press
 * and flip its switch through the views, confirming each change by reading the task list back from
 * the cloud.
 */
package app.home.fragment;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.IntelligentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** The automation tab lists, deletes and switches the user's automations (an edited timed task or linkage deleted: AddTimeTaskActivityTest, IntelligentLinkageActivityTest; running a one-click scene: OneClickExecutionActivityTest; a linkage made in IntelligentLinkage switched off: IntelligentLinkageActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AutomationFragmentTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    private AutomationFragment page;

    @Before
    public void openTheAutomationTab() throws Exception {
        cloud.login("13800000102");
        cloud.call("saveOneClickExecution", "name", "Away", "icon", "0", "quick", "1");
        cloud.call("saveTimeTask", "name", "Wake", "trigger_time", "07:00", "switch", "1");
        cloud.call("requestSaveLinkage", "name", "Dark", "switch", "1");
        // Clicking the right-hand radio button switches IntelligentActivity to the fragment held
        // in linkageFragment, the page under test.
        IntelligentActivity screen = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
        screen.findViewById(R.id.fragment_rb_right).performClick();
        page = screen.linkageFragment;
        // The lists fill only after the replies arrive, so setup waits until each adapter holds
        // the single item saved above.
        until(() -> page.onkeyAdapter.getItemCount() == 1 && page.taskAdapter.getItemCount() == 1
                && page.executeAdapter.getItemCount() == 1);
    }

    /**
     * Forces a measure and layout pass so the RecyclerView creates its row views, then returns the
     * view with the given id from the first row; the list must already hold a row.
     */
    private View row(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0).findViewById(id);
    }

    private Map<String, Object> task(String kind) throws Exception {
        // getTaskList returns data as a map keyed by kind, each value a list of task maps; this
        // returns the first task of the given kind.
        return ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get(kind)).get(0);
    }

    @Test
    public void listShowsEachKindOfAutomation() {
        assertEquals("Away", page.onkeyAdapter.getData().get(0).get("name"));
        assertEquals("Wake", page.taskAdapter.getData().get(0).get("name"));
        assertEquals("Dark", page.executeAdapter.getData().get(0).get("name"));
    }

    /** The last timed task, long-pressed and deleted, leaves the page; the one-click scene and the linkage stay. */
    @Test
    public void lastTimedTaskDeletedLeavesThePage() throws Exception {
        assertTrue(page.timeList.isShown());
        row(page.timeList, R.id.task_item).performLongClick();
        // The long press opens a confirmation dialog, and its positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !page.timeList.isShown());
        assertTrue(page.executeList.isShown() && page.linkageList.isShown());
        assertEquals(List.of(), ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("timer"));
    }

    @Test
    public void timedTaskSwitchTurnsTheTaskOff() throws Exception {
        row(page.timeList, R.id.notifi_switch).performClick();
        // The toast marks the switch reply as having come back; only then is the stored task read.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0", task("timer").get("switch"));
    }
}
