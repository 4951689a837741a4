package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import app.device.api.ApiClient2;
import app.run.CloudRule;
import standin.host.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStats.class)
public class NetworkSpeedActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** Camera settings -> network speed. */
    private NetworkSpeedActivity speedScreen() throws Exception {
        TrafficStats.getUidTxBytes(Process.myUid()); // the counters count the sockets opened from their first read on: this test's all
        cloud.login("13800000191");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, "intent_bean", Bound.device(cloud, "CAM-SPEED", "Q1P"));
        settings.findViewById(R.id.network_speed_lay).performClick();
        return Robolectric.buildActivity(NetworkSpeedActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * The app's package goes up to the cloud and the update package comes down, and the speeds shown are
     * the bytes the phone's counters saw move. The cloud answers neither transfer (it answers under its lock,
     * which the test holds) until the screen's first samples are due, as on a slower network.
     */
    @Test
    public void speedTestRunsAgainstTheCloud() throws Exception {
        File apk = dir.newFile("App_5.0.0_update.apk");
        Files.write(apk.toPath(), new byte[512 * 1024]);
        cloud.cloud.release("5.0.0", "", apk);
        NetworkSpeedActivity speed = speedScreen();
        until(() -> ((ThreadPoolExecutor) ReflectionHelpers.getField(ApiClient2.getInstance(), "pool")).getActiveCount() == 0);
        View button = speed.findViewById(R.id.speed_btn);
        long size = new File(speed.getPackageResourcePath()).length();
        synchronized (cloud.cloud) {
            button.performClick();
            assertTrue(!button.isEnabled());
            ShadowSystemClock.advanceBy(Duration.ofMillis(200)); // the first samples fall due, not yet taken
        }
        for (int i = 0; i < 500 && !(speed.upTestDone && speed.downTestDone); i++) Thread.sleep(20); // both transfers ended
        until(() -> speed.upTestDone && speed.downTestDone && button.isEnabled()); // the screen samples the counters, then ends before the 16 s timeout
        assertEquals(View.VISIBLE, speed.findViewById(R.id.text_lay).getVisibility());
        assertEquals(size, cloud.cloud.uploaded());
        long shown = Long.parseLong(((TextView) speed.findViewById(R.id.speed_tv)).getText().toString());
        assertTrue(shown > 0 && shown <= size / 1024);
        String down = ((TextView) speed.findViewById(R.id.down_speed)).getText().toString();
        assertTrue(down, Long.parseLong(down.replace(" k/s", "")) >= apk.length() / 1024); // the package came down
    }

    /** Without a network nothing is measured. */
    @Test
    public void noNetworkStopsTheTest() throws Exception {
        NetworkSpeedActivity speed = speedScreen();
        ConnectivityManager cm = (ConnectivityManager) speed.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        speed.findViewById(R.id.speed_btn).performClick();

        assertEquals(speed.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(speed.findViewById(R.id.speed_btn).isEnabled());
        assertEquals(0, cloud.cloud.uploaded());
    }
}
