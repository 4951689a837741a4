package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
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
        cloud.login("13800000191");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, "intent_bean", device("CAM-SPEED", "Q1P"));
        settings.findViewById(R.id.network_speed_lay).performClick();
        return Robolectric.buildActivity(NetworkSpeedActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** C38: the app's package goes up to the cloud, the update package comes down, and the result shows. */
    @Test
    public void speedTestRunsAgainstTheCloud() throws Exception {
        File apk = dir.newFile("App_5.0.0_update.apk");
        Files.write(apk.toPath(), new byte[512 * 1024]);
        cloud.cloud.release("5.0.0", "", apk);
        NetworkSpeedActivity speed = speedScreen();
        View button = speed.findViewById(R.id.speed_btn);
        button.performClick();
        assertTrue(!button.isEnabled());

        until(() -> speed.upTestDone && speed.downTestDone && button.isEnabled()); // both transfers ended before the 16 s timeout
        assertEquals(View.VISIBLE, speed.findViewById(R.id.text_lay).getVisibility());
        assertTrue(cloud.cloud.uploaded() > 0);
        assertEquals(new File(speed.getPackageResourcePath()).length(), cloud.cloud.uploaded());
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
