/*
 * Drives the share screen against the rule's cloud from two accounts. First the owner adds and
 * shares a camera, and the test checks the left list's row and that tapping it starts
 * FamilyListActivity with that device. Then it logs in as the recipient and checks that the right
 * tab's list shows the same camera with the owner's account. The two static helpers lay out a
 * RecyclerView and read a TextView out of one of its rows.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Measures and lays out the list at 1080x1920 so that position 0 gets a bound view holder.
     * Without the layout pass, findViewHolderForAdapterPosition returns null and the itemView
     * access throws.
     */
    static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Casts whatever the id finds to TextView, so an id missing from the row gives null and a
     * NullPointerException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A shared camera is listed with its share count for its owner, and with the owner's name for the one it is shared with. */
    @Test
    public void sharedCameraIsListedOnBothSides() throws Exception {
        cloud.login("13800000173");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A3");
        cloud.call("shareDevice", "device_id", "CAM-1", "nickname", "13900000174", "permission", 0); // as the share scan sends it
        ShareActivity mine = Screens.open(ShareActivity.class);
        // The adapter fills after the screen's own request, so the row count is waited on before
        // the list is laid out.
        until(() -> mine.leftFragment.adapter.getData().size() == 1);
        View shared = row(mine.leftFragment.recyclerView.recyclerView);
        assertEquals("Porch", text(shared, R.id.device_name));
        // The count text reflects the single nickname passed to shareDevice above.
        assertEquals("分享给1人", text(shared, R.id.device_num));
        shared.findViewById(R.id.item_view).performClick();
        Intent members = shadowOf(mine).getNextStartedActivity();
        assertEquals(FamilyListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("CAM-1", ((DeviceBean) members.getSerializableExtra("intent_string")).getCameraId());

        cloud.login("13900000174");
        ShareActivity theirs = Screens.open(ShareActivity.class);
        // Tapping the right radio must move the pager to page 1, which holds the list of devices
        // shared with this account.
        theirs.rightRadio.performClick();
        assertEquals(1, theirs.viewPager.getCurrentItem());
        until(() -> theirs.rightFragment.shareAdapter.getData().size() == 1);
        View accepted = row(theirs.rightFragment.recycleView.recyclerView);
        assertEquals("Porch", text(accepted, R.id.device_name));
        assertEquals("分享用户：13800000173", text(accepted, R.id.device_num));
    }
}
