package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.device.api.ApiClient2;
import app.frame.core.util.DateUtils;
import app.home.fragment.CameraRecordFragment;
import app.home.fragment.TfRecordFragment;
import app.run.CloudRule;
import core.model.entity.device.TfCardInfo;
import sdk.media.core.bean.RemoteFile;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    private static long today(String time) {
        return DateUtils.parseTimestamp(DateUtils.today() + " " + time);
    }

    /** The playback screen of a bound camera as the live view opens it. */
    private RecordActivity record(String phone, String id) throws Exception {
        cloud.login(phone);
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        return open(RecordActivity.class, "intent_bean", Bound.online(cloud, id, "Q2"), "intent_type", 1);
    }

    /** With a cloud service, the day's cloud recordings are on the time rule and the first plays from the cloud's address. */
    @Test
    public void cloudRecordingsOfTheDayPlay() throws Exception {
        String uid = cloud.login("13800001811");
        cloud.cloud.add(uid, "cloud_service", Map.of("device_id", "CAM-CLOUD")); // the server's row once paid (billing answers unpaid)
        cloud.cloud.add(uid, "cloud_record", Map.of("device_id", "CAM-CLOUD", "start_time", today("01:00:00"), "end_time", today("01:05:00")));
        RecordActivity screen = record("13800001811", "CAM-CLOUD");
        CameraRecordFragment page = (CameraRecordFragment) screen.cloudFragment;
        until(() -> page.videoPlayer.getIsPlaying());
        assertEquals(1, page.timeRules.size());
        assertEquals(cloud.cloud.url().replace("http", "rtmp") + "/record?device_id=CAM-CLOUD&start_time=" + today("01:00:00")
                + "&end_time=" + today("01:05:00"), page.playParams.getUrl());
    }

    /** Without a cloud service the page shows the cloud-recording web page instead of the time rule. */
    @Test
    public void noCloudServiceShowsTheWebPage() throws Exception {
        RecordActivity screen = record("13800001812", "CAM-NOSERVICE");
        CameraRecordFragment page = (CameraRecordFragment) screen.cloudFragment;
        until(() -> ((ViewGroup) page.getView().findViewById(R.id.cameraRecordWV)).getChildCount() == 1);
        WebView web = (WebView) ((ViewGroup) page.getView().findViewById(R.id.cameraRecordWV)).getChildAt(0);
        assertEquals(ApiClient2.getInstance().baseUrl + "1", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.getView().findViewById(R.id.cameraRecord).isShown());
    }

    /** The card page reads the camera's card, draws the day's recordings and plays the first; the card's info opens from the nav bar. */
    @Test
    public void cardRecordingsOfTheDayPlay() throws Exception {
        MediaNative.camera("CAM-TFREC").files.add(new RemoteFile("rec-0100", today("01:00:00"), today("01:00:05"), 4096)); // the camera recorded onto its card
        RecordActivity screen = record("13800001813", "CAM-TFREC");
        screen.findViewById(R.id.record_tf).performClick();
        TfRecordFragment page = (TfRecordFragment) screen.tfFragment;
        until(() -> page.playing && page.videoPlayer.getIsPlaying());
        assertEquals("rec-0100", page.playParams.getFileName());
        assertEquals(1, page.remoteFiles.size());

        screen.findViewById(R.id.NavBar_RightText).performClick();
        TfCardInfo card = (TfCardInfo) shadowOf(screen).getNextStartedActivity().getSerializableExtra("intent_bean");
        assertEquals("1", card.getTfStatus());
    }

    /** A camera without a card shows the card help page and no info. */
    @Test
    public void noCardShowsTheHelpPage() throws Exception {
        MediaNative.camera("CAM-NOCARD").hasTfCard = false;
        RecordActivity screen = record("13800001814", "CAM-NOCARD");
        screen.findViewById(R.id.record_tf).performClick();
        TfRecordFragment page = (TfRecordFragment) screen.tfFragment;
        until(() -> page.tfInfo != null);
        ViewGroup web = page.getView().findViewById(R.id.cameraTFWV);
        assertTrue(web.isShown());
        assertEquals(ApiClient2.getInstance().tfCardUrl, shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        assertFalse(screen.findViewById(R.id.NavBar_RightText).isShown());
    }

    /** A camera whose password was changed refuses the card; the password the user enters reads it. */
    @Test
    public void aChangedDevicePasswordIsAskedFor() throws Exception {
        MediaNative.camera("CAM-PWD").password = "888999";
        RecordActivity screen = record("13800001815", "CAM-PWD");
        screen.findViewById(R.id.record_tf).performClick();
        TfRecordFragment page = (TfRecordFragment) screen.tfFragment;
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.add_camera_id_edt)).setText("888999");
        ask.findViewById(R.id.add_camera_next_tv).performClick();
        until(() -> page.tfInfo != null);
        assertEquals("888999", page.devicePwd);
    }
}
