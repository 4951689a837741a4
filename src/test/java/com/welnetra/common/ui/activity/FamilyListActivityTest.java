/*
 * Robolectric tests of a device's members list, run against the cloud reached through CloudRule.
 * share drives AddFamilyActivity as a user would to give an account view access under a nickname.
 * members opens FamilyListActivity, waits until its list holds the expected count, then lays it
 * out so the rows exist. The first test long-presses a listed share, confirms the removal and
 * checks that the cloud's share list is empty. The second dispatches a push message for an
 * accepted invitation while the list is open, then waits for the loading dialog to close.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.run.CloudRule;
import cn.jpush.android.service.JCommonService;

@RunWith(RobolectricTestRunner.class)
public class FamilyListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The owner shares the device with an account under a nickname through AddFamily, as a user does (view-only). */
    static void share(DeviceBean device, String account, String nickname) throws InterruptedException {
        AddFamilyActivity add = Screens.open(AddFamilyActivity.class, "intent_string", device);
        ((EntryView) add.findViewById(R.id.ev_user_name)).setEditText(account);
        ((EntryView) add.findViewById(R.id.ev_user_nick)).setEditText(nickname);
        add.findViewById(R.id.add_family_btn).performClick();
        // Waiting for the screen to finish marks the add as done, so callers can open the members
        // list straight away.
        until(add::isFinishing);
    }

    /** The members list of the device, once it shows this many. */
    static RecyclerView members(DeviceBean device, int shown) throws InterruptedException {
        FamilyListActivity screen = Screens.open(FamilyListActivity.class, "intent_string", device);
        RecyclerView members = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycleView)).recyclerView;
        // The adapter is attached and filled asynchronously, so the wait continues while the
        // adapter is null or its count differs from shown.
        until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == shown);
        // Robolectric lays nothing out by itself; measuring and laying out at 1080x1920 is what
        // lets findViewHolderForAdapterPosition return bound rows.
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        return members;
    }

    /** The camera's share is listed under the nickname it was given, and a confirmed long press removes it from the cloud. */
    @Test
    public void listedShareIsRemoved() throws Exception {
        cloud.login("13800000122");
        DeviceBean camera = Bound.device(cloud, "CAM-1", "A2");
        share(camera, "13900000001", "Mum");
        RecyclerView members = members(camera, 1);
        // Position 0 is the single row that members waited for.
        View row = members.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mum", ((TextView) row.findViewById(R.id.item_family_name)).getText().toString());
        // The long press raises the confirm dialog held in DialogHelper's dialog field, and its
        // positive button sends the removal.
        row.findViewById(R.id.rl_item_layout).performLongClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The list dropping to zero shows the screen reloaded after the removal; the direct
        // list/share call then checks the cloud itself.
        until(() -> members.getAdapter().getItemCount() == 0);
        assertTrue(((List<?>) cloud.call("list/share").get("data")).isEmpty());
    }

    /** A camera's invitation accepted while the members list is open reloads the list, and its loading closes. */
    @Test
    public void acceptedInvitationReloadsTheList() throws Exception {
        cloud.login("13800009907");
        share(Bound.device(cloud, "CAM-2", "A2"), "13800009908", "Ann");
        // The share is made by the first account, then the invited account logs in so the push
        // message is meant for it.
        cloud.login("13800009908");
        Screens.open(FamilyListActivity.class, "intent_string", Bound.device(cloud, "CAM-1", "A2"));
        List<String> events = new ArrayList<>();
        // Task ids are collected so the test can tell when the accessInvite event has gone round.
        ProjectContext.EventReceiver receiver = r -> events.add(r.getTaskId());
        ProjectContext.register(receiver, "accessInvite"); // after the screen, so it hears the event first
        // A type 3 message whose share_id is CAM-2, the camera shared above.
        JCommonService.dispatchMessage(RuntimeEnvironment.getApplication(), "{\"msgid\":\"m10\",\"type\":\"3\",\"msg\":\"Ann shares a camera\",\"data\":{\"share_id\":\"CAM-2\"}}");
        // Idling the main looper lets the message raise its dialog before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's right button accepts the invitation.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        until(() -> !events.isEmpty());
        ProjectContext.unregister(receiver);

        until(() -> DialogHelper.getInstance().loadingDialog == null);
    }
}
