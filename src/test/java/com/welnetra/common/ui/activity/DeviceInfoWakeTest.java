package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.broadcast.NetWorkStateReceiverTest.network;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.broadcast.NetWorkStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoWakeTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The receiver as a new process holds it (its instance outlives one test): the next broadcast is the state Android hands it at once. */
    @Before
    public void freshReceiver() {
        NetWorkStateReceiver.getInstance().firstEvent = true;
        NetWorkStateReceiver.connectPending = false;
        NetWorkStateReceiver.disconnected = false;
    }

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** The network comes back while a battery camera is shown: the cloud wakes it, and after 20 s without it the view says so. */
    @Test
    public void batteryCameraIsWokenWhenTheNetworkReturns() throws Exception {
        cloud.login("13800000210");
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceBean camera = device("CAM-RA2", "RA2");
        camera.setOnline("1");
        DeviceInfoActivity live = open(DeviceInfoActivity.class, "intent_bean", camera);
        network(NetworkInfo.State.CONNECTED); // the state Android hands a new receiver at once
        network(NetworkInfo.State.DISCONNECTED);
        network(NetworkInfo.State.CONNECTED);

        until(() -> Screens.sent(cloud, "awake") != null);
        for (Map<String, Object> c : cloud.cloud.commands()) if (((Map<?, ?>) c.get("command")).containsKey("awake")) assertEquals("CAM-RA2", c.get("device_id"));
        until(() -> live.getString(R.string.online).contentEquals(((android.widget.TextView) live.ctrlNavView.findViewById(R.id.radio_button_0)).getText()));

        assertFalse(live.devicePresenter.handle); // the retry timer runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // its 20 tries of a second each
        assertTrue(live.devicePresenter.handle);
        assertEquals(1, live.devicePresenter.retryCount);
        assertEquals(View.VISIBLE, live.videoPlayer.findViewById(R.id.VideoPlayer_Error_Retry).getVisibility());
    }

    /** Any other camera is not woken: its video plays again when the network returns. */
    @Test
    public void otherCameraPlaysAgain() throws Exception {
        cloud.login("13800000211");
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceBean camera = device("CAM-Q2", "Q2");
        camera.setOnline("1");
        DeviceInfoActivity live = open(DeviceInfoActivity.class, "intent_bean", camera);
        until(() -> live.videoPlayer.getIsPlaying());
        network(NetworkInfo.State.CONNECTED);
        network(NetworkInfo.State.DISCONNECTED);
        assertFalse(live.videoPlayer.getIsPlaying());
        network(NetworkInfo.State.CONNECTED);

        until(() -> live.videoPlayer.getIsPlaying());
        assertEquals(null, Screens.sent(cloud, "awake"));
    }
}
