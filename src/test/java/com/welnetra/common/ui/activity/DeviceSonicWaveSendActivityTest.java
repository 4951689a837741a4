package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;
import app.voice.send.VoiceSender;

@RunWith(RobolectricTestRunner.class)
public class DeviceSonicWaveSendActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Wi-Fi settings of the camera being added -> the sound-wave screen, its tones played once. */
    private static DeviceSonicWaveSendActivity soundSent() throws InterruptedException {
        DeviceWifiSetActivity wifiSet = Screens.open(DeviceWifiSetActivity.class); // as DeviceWirelessAddSecond opens it
        ((TextView) wifiSet.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((TextView) wifiSet.findViewById(R.id.et_wifi_pwd)).setText("secret12");
        wifiSet.findViewById(R.id.tv_send_wifi).performClick();
        Intent next = shadowOf(wifiSet).getNextStartedActivity();
        assertEquals("HomeNet", next.getStringExtra(DeviceSonicWaveSendActivity.EXTRA_SSID));
        DeviceSonicWaveSendActivity screen = Robolectric.buildActivity(DeviceSonicWaveSendActivity.class, next).setup().get();
        View send = screen.findViewById(R.id.SonicWare_Send);
        View nextButton = screen.findViewById(R.id.SonicWare_Next);
        send.performClick();
        assertFalse(nextButton.isEnabled()); // while the tones play
        assertNotNull(VoiceSender.player);
        until(nextButton::isEnabled); // the encoder reported the end of the tones
        return screen;
    }

    /**
     * The camera hears the Wi-Fi settings as tones, then the app waits for it to join and bind; when it never joins
     * (a wrong password), Retry on the failure screen returns to this screen, which sends the same settings again.
     */
    @Test
    public void tonesThenTheBindCheck() throws Exception {
        cloud.login("13800000199");
        DeviceModel.A2.setResultWifi(false);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2); // a new camera, as the type picker sets it
        DeviceSonicWaveSendActivity screen = soundSent();
        screen.findViewById(R.id.SonicWare_Next).performClick();

        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceCheckBindActivity.class.getName(), check.getComponent().getClassName());
        DeviceCheckBindActivity checking = Robolectric.buildActivity(DeviceCheckBindActivity.class, check).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120)); // the countdown runs out
        Intent[] failed = new Intent[1];
        until(() -> (failed[0] = shadowOf(checking).getNextStartedActivity()) != null);
        assertEquals(BindFailActivity.class.getName(), failed[0].getComponent().getClassName());
        BindFailActivity fail = Robolectric.buildActivity(BindFailActivity.class, failed[0]).setup().get();
        fail.findViewById(R.id.tv_connect_retry).performClick();

        assertTrue(fail.isFinishing());
        assertNull(shadowOf(fail).getNextStartedActivity()); // back on the open sending screen, no empty one
        assertFalse(screen.isFinishing());
        View nextButton = screen.findViewById(R.id.SonicWare_Next);
        screen.findViewById(R.id.SonicWare_Send).performClick();
        assertFalse(nextButton.isEnabled());
        until(nextButton::isEnabled); // the tones played again
        assertEquals(0, cloud.cloud.commands().size());
    }

    /** A Wi-Fi reset: the camera's bind info is asked first; a refusal keeps the user on the page. */
    @Test
    public void resetAsksTheBindInfoFirst() throws Exception {
        cloud.login("13800000200");
        DeviceModel.A2.setResultWifi(true);
        DeviceModel.A2.setDeviceUUID("CAM-RESET");
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2); // as the camera's settings set it
        try {
            DeviceSonicWaveSendActivity screen = soundSent();
            cloud.call("postLogout"); // the session ends before Next
            screen.findViewById(R.id.SonicWare_Next).performClick();
            until(() -> app.device.util.DialogHelper.getInstance().loadingDialog == null); // the refusal came back
            assertNull(shadowOf(screen).getNextStartedActivity());

            cloud.login("13800000200");
            screen.findViewById(R.id.SonicWare_Next).performClick();
            Intent[] next = new Intent[1];
            until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
            assertEquals(DeviceCheckBindActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            DeviceModel.A2.setResultWifi(false);
            DeviceModel.A2.setDeviceUUID(null);
        }
    }
}
