/*
 * Adds a GroupFragment to the main screen's content frame for a user with one room holding one
 * camera. It checks the listed room name and device count, then deletes the room through the
 * long-press dialog and polls the cloud until no room is left.
 */
package app.home.fragment;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.ui.activity.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The groups page in the drawer screen lists the user's rooms with their device counts; a long press offers to delete one. */
    @Test
    public void groupIsListedAndDeletedFromItsOptions() throws Exception {
        cloud.login("13800000172");
        cloud.call("addRoom", "group_name", "Hall");
        // The camera goes into the Hall room through its scene_name, which gives the room a device
        // count of one.
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2", "scene_name", "Hall");
        MainActivity main = MainActivityTest.open();
        GroupFragment groups = new GroupFragment();
        // commitNow attaches the fragment synchronously, so its planList already exists on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, groups).commitNow();

        RecyclerView list = groups.planList.getRecyclerView();
        // The wait holds until planAdapter is both set on the list and filled with the one room.
        until(() -> list.getAdapter() == groups.planAdapter && groups.planAdapter.getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.tv_location)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_device_num)).getText().toString().startsWith("1"));
        list.getChildAt(0).findViewById(R.id.rl_device).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> {
            try {
                // The condition cannot throw checked exceptions, so the InterruptedException from
                // cloud.call is rethrown unchecked.
                return ((List<?>) cloud.call("list/room").get("data")).isEmpty();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
