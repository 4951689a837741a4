package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.device.model.DeviceBean;
import app.home.fragment.HomeFragment;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Starts the drawer screen up to resumed, its window not laid out: its own global-layout listener
     * sets the menu's width again after each layout, so a laid-out window never lets the looper idle.
     */
    public static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
    }

    /** The drawer's home shows the home-page one-click scene, the unread dot, the scene tabs and the device grid. */
    @Test
    public void homeShowsOneClickScenesUnreadScenesAndDevices() throws Exception {
        String user = cloud.login("13800000171");
        cloud.call("saveOneClickExecution", "name", "Away", "icon", "0", "quick", "1");
        cloud.call("addScene", "name", "Night");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2");
        cloud.cloud.add(user, "message", Map.of("device_id", "CAM-1", "type", "MOVE", "status", 0));

        MainActivity main = open();
        HomeFragment home = main.homeFragment;
        RecyclerView oneClick = main.findViewById(R.id.rv_items);
        until(() -> oneClick.getAdapter() != null && oneClick.getAdapter().getItemCount() == 1);
        until(() -> main.findViewById(R.id.dot_tips).getVisibility() == View.VISIBLE);

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        until(() -> tabs.getTabCount() == 2 && home.deviceAdapter != null && home.deviceAdapter.getData().size() == 1);
        assertEquals("Night", tabs.getTabAt(1).getText().toString());
        assertEquals("Porch", ((DeviceBean) home.deviceAdapter.getData().get(0)).getCameraName());
    }

    /** With no unread message the dot stays hidden; the drawer goes to About and back home. */
    @Test
    public void noUnreadHidesTheDotAndTheDrawerReturnsHome() throws Exception {
        cloud.login("13800000181");
        MainActivity main = open();
        until(() -> main.findViewById(R.id.dot_tips).getVisibility() != View.VISIBLE);

        main.onItemClick(main.menuListView, null, 1, 1);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.homeFragment.isHidden());
        main.onItemClick(main.menuListView, null, 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(main.homeFragment.isHidden());
    }
}
