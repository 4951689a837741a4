/*
 * Opens the smart desk screen for a desk in the rule's cloud and checks where it leads. A property
 * seeded in the cloud must show as height text, and the third nav button must send a table_flip
 * command. On the tab layout, tab 1 must start a browser screen on the cloud's web path, and tab 2
 * must start DeviceInfoActivity carrying the same device.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartDeskActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The desk shows its height, and the third tilt button sets table_flip 3. */
    @Test
    public void showsHeightAndSetsTheTilt() throws Exception {
        cloud.login("13800000126");
        // The height is seeded as a device property before the screen opens, so the screen's first
        // read can find 80.
        cloud.call("setDeviceProperties", "device_id", "DESK-1", "command", "{\"table_ud\":\"80\"}");
        SmartDeskActivity screen = Screens.open(SmartDeskActivity.class, "intent_bean", Screens.device("DESK-1", "SD1"));
        TextView height = screen.findViewById(R.id.desk_height_txt);
        until(() -> String.valueOf(height.getText()).contains("80"));
        // radio_button_2 is the third button of the nav bar, the one expected to send table_flip
        // 3.
        screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_2).performClick();

        until(() -> Screens.lastCommand(cloud).containsKey("table_flip"));
        // The value is compared as a Long, so the command map must hold a number rather than the
        // string "3".
        assertEquals(3L, Screens.lastCommand(cloud).get("table_flip"));
    }

    /** The desk from the device list: its lamp tab opens the desk's page, its camera tab the camera screen of the desk. */
    @Test
    public void cameraTabOpensTheDeskCamera() throws Exception {
        cloud.login("13800000139");
        SmartDeskActivity screen = Screens.open(SmartDeskActivity.class, "intent_bean", Bound.device(cloud, "DESK-1", "SD1"));
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        // The started intent is built into a real BrowserActivity so the URL its web view loaded
        // can be read. That URL must sit under the cloud's /web/ path.
        BrowserActivity lamp = Robolectric.buildActivity(BrowserActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(lamp.webView).getLastLoadedUrl().startsWith(cloud.cloud.url() + "/web/"));
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();

        // The browser intent was already taken off the queue above, so this next one is the start
        // made by tab 2.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DESK-1", ((DeviceBean) next.getSerializableExtra("intent_bean")).getCameraId());
    }
}
