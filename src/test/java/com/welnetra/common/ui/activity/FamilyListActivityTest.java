package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.run.CloudRule;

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
        until(add::isFinishing);
    }

    /** The members list of the device, once it shows this many. */
    static RecyclerView members(DeviceBean device, int shown) throws InterruptedException {
        FamilyListActivity screen = Screens.open(FamilyListActivity.class, "intent_string", device);
        RecyclerView members = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycleView)).recyclerView;
        until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == shown);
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
        View row = members.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mum", ((TextView) row.findViewById(R.id.item_family_name)).getText().toString());
        row.findViewById(R.id.rl_item_layout).performLongClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(() -> members.getAdapter().getItemCount() == 0);
        assertTrue(((List<?>) cloud.call("list/share").get("data")).isEmpty());
    }
}
