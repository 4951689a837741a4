package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnetra.common.R;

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

    /** B13: the screen counts down and waits until the camera that heard this account's settings joins, then goes on to naming and binding it. */
    @Test
    public void joinedCameraGoesOnToSceneBinding() throws Exception {
        String uid = cloud.login("13800000131");
        DeviceModel.A2.setDeviceUUID(null); // a new camera, not a Wi-Fi reset
        DeviceModel.A2.setResultWifi(false);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.A2);
        DeviceCheckBindActivity screen = Screens.open(DeviceCheckBindActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first poll
        assertEquals("115 秒，设备正在联网", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        cloud.cloud.joined("CAM-7", "A3", "HomeNet", uid); // the camera heard the tones and joined
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next poll
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("CAM-7", next[0].getStringExtra("intent_string"));
    }
}
