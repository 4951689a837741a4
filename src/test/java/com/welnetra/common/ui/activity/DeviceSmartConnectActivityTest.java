/*
 * Walks the smart plug setup from the Wi-Fi settings screen into DeviceSmartConnectActivity, using
 * Robolectric's Wi-Fi shadows. The wifiSet helper fakes the phone's current connection from an
 * SSID and a frequency, clears C1's result-Wi-Fi flag, puts C1 in DeviceBindChecker and opens the
 * settings screen. One test follows the plug through joining to binding; the other checks that a 5
 * GHz network is refused with a toast and never starts the connect screen.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceSmartConnectActivityTest {

    /**
     * Each test gets its own cloud session, which the bind step after the plug joins depends on.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The phone on the Wi-Fi network ssid at the frequency (MHz), and a new smart plug being added. */
    private static DeviceWifiSetActivity wifiSet(String ssid, int frequency) {
        // The WifiInfo is installed as the WifiManager's connection info, which is where the
        // screen reads the SSID and frequency from.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // C1 is an enum constant whose state outlives a test, so it is reset here before each use.
        DeviceModel.C1.setResultWifi(false);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.C1); // as the type picker does
        return Screens.open(DeviceWifiSetActivity.class); // as DeviceWirelessAddSecond opens it
    }

    /** The Wi-Fi profile reaches the plug by SimpleConfig; the plug that joined is bound and named next. */
    @Test
    public void plugThatJoinedGoesOnToBinding() throws Exception {
        cloud.login("13800000197");
        // 2437 MHz is inside the 2.4 GHz band, so this network is accepted; 5180 MHz in the other
        // test lies in the 5 GHz band.
        DeviceWifiSetActivity wifiSet = wifiSet("HomeNet", 2437);
        // The name field is filled in from the connection's SSID.
        assertEquals("HomeNet", ((TextView) wifiSet.findViewById(R.id.et_wifi_name)).getText().toString());
        ((TextView) wifiSet.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        wifiSet.findViewById(R.id.tv_send_wifi).performClick();
        Intent connect = shadowOf(wifiSet).getNextStartedActivity();
        assertEquals("secret12", connect.getStringExtra("WIFI_PASSWORD"));

        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<DeviceSmartConnectActivity> controller = Robolectric.buildActivity(DeviceSmartConnectActivity.class, connect).setup();
        DeviceSmartConnectActivity screen = controller.get();
        Intent[] next = new Intent[1];
        until(() -> {
            // Each poll moves the main looper on by 500 ms, so the screen's timed work keeps
            // running while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the plug answers the broadcast within 2 s
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("IS_BIND", false));
        assertTrue(next[0].getStringExtra("intent_string").startsWith("RTK"));
        // A limit still above 100, out of a 120-second run, means the plug was found within the
        // first 20 seconds.
        assertTrue(screen.TIME_LIMIT > 100); // found well before the 120 s run out
        controller.pause().stop().destroy();
    }

    /** A smart device is provisioned only from a 2.4 GHz network. */
    @Test
    public void fiveGigahertzNetworkIsRefused() throws Exception {
        cloud.login("13800000198");
        DeviceWifiSetActivity wifiSet = wifiSet("Home-5G", 5180);
        // Lets the work the screen posted at start run before the name is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) wifiSet.findViewById(R.id.et_wifi_name)).setText("Home-5G");
        wifiSet.findViewById(R.id.tv_send_wifi).performClick();

        assertEquals(wifiSet.getString(R.string.device_on_supper), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(wifiSet).getNextStartedActivity();
        // Passes when nothing was started, when the intent has no component, or when it names some
        // other screen.
        assertTrue(next == null || !DeviceSmartConnectActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
    }
}
