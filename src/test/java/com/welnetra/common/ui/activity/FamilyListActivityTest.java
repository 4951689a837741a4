package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class FamilyListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B37: the camera's share is listed, and a confirmed long press removes it. */
    @Test
    public void listedShareIsRemoved() throws Exception {
        cloud.login("13800000122");
        cloud.call("addFamilyMember", "device_id", "CAM-1", "nickname", "Mum", "permission", "0", "share_uid", "7");
        FamilyListActivity screen = Screens.open(FamilyListActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        RecyclerView members = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycleView)).recyclerView;
        until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item_layout).performLongClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(() -> members.getAdapter().getItemCount() == 0);
        assertTrue(((List<?>) cloud.call("list/share").get("data")).isEmpty());
    }
}
