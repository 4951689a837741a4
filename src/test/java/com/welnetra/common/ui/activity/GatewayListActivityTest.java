/*
 * A Robolectric test of GatewayListActivity. A gateway added straight to the cloud must be listed.
 * Tapping its row opens BrowserActivity on a URL that the test fetches over HTTP, checking that
 * the served page holds the expected model and gateway id text. The right navigation text must
 * start DeviceScanCodeActivity for the GK1 type.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GatewayListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The user's gateways are listed, a tapped one opens its page from the cloud, and "scan to add" scans for a GK1 gateway. */
    @Test
    public void gatewaysAreListedAndScanAddsOne() throws Exception {
        cloud.login("13800000129");
        cloud.call("addGateway", "device_id", "GW-1", "device_name", "Hall");
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GMC); // as DeviceList does for a child type
        GatewayListActivity screen = Screens.open(GatewayListActivity.class);
        RecyclerView gateways = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycleView)).recyclerView;
        // The list fills asynchronously, so the wait covers both a missing adapter and a count
        // still short of one.
        until(() -> gateways.getAdapter() != null && gateways.getAdapter().getItemCount() == 1);
        // Measuring and laying out creates the row views; without this getChildAt(0) would be
        // null.
        gateways.measure(0, 0);
        gateways.layout(0, 0, 1000, 1000);
        gateways.getChildAt(0).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // A real HTTP connection is opened, so the status, content type and body come from the
        // server the test runs against.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getStringExtra("intent_string")).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>G-MC&pid=GW-1</h1>"));
        screen.findViewById(R.id.NavBar_RightText).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        // The scan screen is told the type through its device_type_str extra.
        assertEquals(DeviceModel.GK1.getDeviceTAG(), next.getStringExtra("device_type_str"));
    }
}
