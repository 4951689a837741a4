package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceWifiSetActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A gateway is given the new Wi-Fi name and password through the cloud. */
    @Test
    public void gatewayGetsTheNewWifi() throws Exception {
        cloud.login("13800000130");
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GW5); // as DeviceSettings does for a gateway
        DeviceWifiSetActivity screen = Screens.open(DeviceWifiSetActivity.class, "reset_wifi", true, "intent_string", "GW-1");
        ((TextView) screen.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((TextView) screen.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        screen.findViewById(R.id.tv_send_wifi).performClick();

        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<?, ?> wifi = Screens.lastCommand(cloud);
        assertEquals("SET_WIFI", wifi.get("cmd"));
        assertEquals("HomeNet", wifi.get("wifi_name"));
        assertEquals("secret12", wifi.get("wifi_pwd"));
        assertEquals("GW-1", cloud.cloud.commands().get(0).get("device_id"));
    }

    /** Brought back with no device type (the app was restarted meanwhile), the screen shows the saved network instead of crashing. */
    @Test
    public void screenWithoutDeviceTypeShowsTheSavedNetwork() throws Exception {
        cloud.login("13800009906");
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2); // a new camera: its network is saved on send
        DeviceWifiSetActivity camera = Screens.open(DeviceWifiSetActivity.class);
        ((TextView) camera.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        camera.findViewById(R.id.tv_send_wifi).performClick();
        DeviceBindChecker.getInstance().setDeviceInfo(null);

        TextView name = Screens.open(DeviceWifiSetActivity.class).findViewById(R.id.et_wifi_name);
        assertEquals("HomeNet", name.getText().toString());
    }
}
