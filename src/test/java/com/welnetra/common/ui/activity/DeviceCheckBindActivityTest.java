package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckBindActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B13: a camera that joined the network unbound goes on to naming and binding at the first poll. */
    @Test
    public void joinedCameraGoesOnToSceneBinding() throws Exception {
        cloud.login("13800000131");
        DeviceModel.A2.setDeviceUUID(null); // a new camera, not a Wi-Fi reset
        DeviceModel.A2.setResultWifi(false);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2);
        DeviceCheckBindActivity screen = Screens.open(DeviceCheckBindActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first poll

        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(next[0].getStringExtra("intent_string").isEmpty());
    }
}
