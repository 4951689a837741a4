/*
 * Checks the camera settings screen against the media library and the cloud. The overview entries
 * must show the SD card size, the Wi-Fi name and the cloud service state. The sleep switch must
 * change the camera's open state, so that a live view opened afterwards reads it asleep and its
 * button wakes it. Each test initialises MediaControl itself, and tearDown uninitialises it after
 * every test.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.flip;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceBean;
import app.run.CloudRule;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, undoing the initialize call each
        // test makes.
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void overviewShowsTheSdCardSizeAndTheWifiName() throws Exception {
        cloud.login("13800000141");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The camera reports a 15360 MB card, which the entry shows in gigabytes to two places:
        // 15360 / 1024 gives 15.00G.
        MediaNative.camera("CAM-SET").tfTotalMb = 15360;
        CameraSettingsActivity screen = open(CameraSettingsActivity.class, "intent_bean", Bound.device(cloud, "CAM-SET", "G3"));
        EntryView card = screen.findViewById(R.id.camera_settings_sdacard_lay);
        EntryView wifi = screen.findViewById(R.id.camera_settings_reset_wifi_lay);
        // All three entries are waited on together because each is filled by its own reply, and an
        // assertion made before the last reply would see an unfilled value.
        until(() -> card.getRightText().endsWith("G") && CloudServer.WIFI.equals(wifi.getRightText()) // the Wi-Fi the camera reports
                && !screen.cloudEntry.getRightText().isEmpty()); // and the cloud service, read apart
        assertEquals("15.00G", card.getRightText());
        assertEquals("告警：云存储未开通；录像：云存储未开通", screen.cloudEntry.getRightText()); // No cloud service bought
    }

    /** The settings' sleep switch puts the camera to sleep: the live view reads it asleep, and its sleep button wakes it. */
    @Test
    public void sleepSwitchPutsTheCameraToSleepForTheLiveView() throws Exception {
        cloud.login("13800000142");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceBean camera = Bound.online(cloud, "CAM-SLEEP", "Q1P");
        CameraSettingsActivity screen = open(CameraSettingsActivity.class, "intent_bean", camera);
        EntryView sleep = screen.findViewById(R.id.camera_open_setting_lay);
        // The switch is confirmed checked before deviceBean is read, and the isOpen value 1 it
        // holds is what the live view below must also read.
        flip(sleep);
        until(sleep::isChecked);
        assertEquals("1", screen.deviceBean.getIsOpen());
        DeviceInfoActivity live = open(DeviceInfoActivity.class, "intent_bean", Bound.online(cloud, "CAM-SLEEP", "Q1P")); // as the device list hands it on
        until(() -> "1".equals(live.cameraBean.getIsOpen()));
        live.videoPlayer.findViewById(R.id.iv_camera_is_open).performClick();
        // Tapping the sleep button must send sleep_switch as the long 0, the form in which the
        // recorded command holds it.
        until(() -> Long.valueOf(0).equals(Screens.sent(cloud, "sleep_switch")));
    }
}
