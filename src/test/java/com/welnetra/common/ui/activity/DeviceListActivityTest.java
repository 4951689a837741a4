/*
 * Drives the device catalogue screen under Robolectric against the cloud test rule: each test logs
 * in, binds gateway GW-1, opens the screen, waits for the catalogue to fill and then taps entries
 * by device type, checking the activity started next. The tap helper finds an entry's position in
 * the screen's contents list, scrolls to it, lays the RecyclerView out so that row has a view
 * holder, and clicks it. The second test puts a ProxySelector in front of the default one to hold
 * back the screen's first gateway-list request, so a sensor tap lands before the gateways are
 * known.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule; it also
     * supplies the until polling helper.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The cloud's catalogue: a gateway picked goes on to scanning a gateway of that type, a door sensor to the page that adds it to my gateway. */
    @Test
    public void pickedGatewayIsScannedAndSensorJoinsMyGateway() throws Exception {
        cloud.login("13800000145");
        Bound.device(cloud, "GW-1", "GW");
        DeviceListActivity screen = Screens.open(DeviceListActivity.class);
        RecyclerView catalogue = screen.findViewById(R.id.recycler_view_content);
        // Both conditions are waited for, because a sensor tap made while gatewayInfo is still
        // null takes the ask-again path that the second test covers.
        until(() -> catalogue.getAdapter().getItemCount() > 0 && screen.gatewayInfo != null);
        // The title list only gets view holders after measure and layout; without them
        // findViewHolderForAdapterPosition returns null and the cast below fails.
        screen.titleList.measure(0, 0);
        screen.titleList.layout(0, 0, 300, 1920);
        assertEquals("摄像机", ((TextView) screen.titleList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        tap(catalogue, screen, "GW");
        // getNextStartedActivity removes the intent it returns, so the read after the second tap
        // sees only that tap's start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW", next.getStringExtra("device_type_str"));
        // The gateway tap also records the picked model in the DeviceBindChecker singleton, which
        // the scan screen reads next.
        assertEquals(DeviceModel.GW5, DeviceBindChecker.getInstance().getDeviceInfo());

        tap(catalogue, screen, "G-MC");
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL is the child URL prefix, then the tapped type, then "&pid=" and the
        // bound gateway id, e.g. "G-MC&pid=GW-1".
        assertEquals(ApiClient2.getInstance().gatewayChildUrl + "G-MC&pid=GW-1", next.getStringExtra("intent_string"));
    }

    /** A door sensor tapped before the user's gateways have come keeps the catalogue up and asks for them again; once they come, the tap goes on. */
    @Test
    public void sensorTappedBeforeTheGatewaysComeAsksForThemAgain() throws Exception {
        cloud.login("13800001891");
        Bound.device(cloud, "GW-1", "GW");
        CountDownLatch network = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        ProxySelector direct = ProxySelector.getDefault();
        // ProxySelector.setDefault is JVM-wide, so the saved default is put back in the finally
        // block.
        ProxySelector.setDefault(new ProxySelector() { // a slow network: the screen's first call for the gateways is held until released
            @Override
            public List<Proxy> select(URI uri) {
                // Only the first request whose path ends in /loadGatewayList blocks, on the thread
                // that calls select; the counter lets the screen's second ask through at once.
                if (uri.getPath().endsWith("/loadGatewayList") && asked.incrementAndGet() == 1) {
                    try {
                        network.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and lets the request go on unblocked.
                        Thread.currentThread().interrupt();
                    }
                }
                // Delegating to the saved default keeps the request's routing unchanged once
                // released.
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The finally block releases the held request and restores the selector even when an
        // assertion fails, so no thread stays blocked and later tests do not see this selector.
        try {
            DeviceListActivity screen = Screens.open(DeviceListActivity.class);
            RecyclerView catalogue = screen.findViewById(R.id.recycler_view_content);
            until(() -> catalogue.getAdapter().getItemCount() > 0);
            tap(catalogue, screen, "G-MC");
            assertFalse(screen.isFinishing());
            assertNull(shadowOf(screen).getNextStartedActivity());
            // The second request passes the selector straight away, since the counter is already
            // past one.
            until(() -> screen.gatewayInfo != null); // asked again, answered
            tap(catalogue, screen, "G-MC");
            assertEquals(ApiClient2.getInstance().gatewayChildUrl + "G-MC&pid=GW-1", shadowOf(screen).getNextStartedActivity().getStringExtra("intent_string"));
            // Kept by reference, so the wait below can detect a new map being assigned.
            Map<String, Object> gateways = screen.gatewayInfo;
            network.countDown();
            // Compared by identity: the late first answer replaces gatewayInfo with a new map.
            until(() -> screen.gatewayInfo != gateways); // the first call's late answer lands too
        } finally {
            // A countDown on a latch already at zero does nothing, so repeating it here is
            // harmless.
            network.countDown();
            ProxySelector.setDefault(direct);
        }
    }

    /** Taps the catalogue's entry of this type. */
    static void tap(RecyclerView catalogue, DeviceListActivity screen, String type) {
        // The loop stops only at a match, so the type must be present in contents.
        int position = 0;
        while (!type.equals(screen.contents.get(position).get("device_type"))) position++;
        // Scrolling, then measuring and laying out, makes a view holder exist for the target
        // position; a row off screen would have none.
        catalogue.scrollToPosition(position);
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 1920);
        // performClick runs the row's own click listener, just as a real tap would.
        catalogue.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
