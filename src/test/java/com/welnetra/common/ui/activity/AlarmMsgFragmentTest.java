package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.frame.core.util.DateUtils;
import app.home.fragment.AlarmMsgFragment;
import app.run.CloudRule;

/** The alarm tab of a camera's messages: clips by day and type, download, the calendar's marks. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMsgFragmentTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    private final byte[] clip = new byte[64 * 1024];
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        System.clearProperty("robolectric.bindRealServices");
    }

    /** A camera added to the account that has reported alarms: a move and a cry today, a move a month ago. */
    private void alarms(String phone, boolean paid) throws Exception {
        String uid = cloud.login(phone);
        cloud.call("addCamera", "device_id", "CAM-ALARM", "device_name", "Porch", "device_type", "Q2");
        if (paid) cloud.cloud.add(uid, "cloud_service", Map.of("device_id", "CAM-ALARM")); // the server's row once paid (billing answers unpaid)
        new java.util.Random(3).nextBytes(clip);
        String today = DateUtils.getToday();
        cloud.cloud.alarm("CAM-ALARM", "MOVE", today + " 08:00:00", 12, clip);
        cloud.cloud.alarm("CAM-ALARM", "CRY", today + " 09:30:00", 8, clip);
        cloud.cloud.alarm("CAM-ALARM", "MOVE", LocalDate.parse(today).minusMonths(1) + " 23:00:00", 5, clip);
    }

    /** The camera's live view -> its messages, on the alarm tab. */
    private AlarmMsgFragment alarmTab() throws Exception {
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceBean camera = device("CAM-ALARM", "Q2");
        camera.setOnline("1");
        DeviceInfoActivity live = open(DeviceInfoActivity.class, "intent_bean", camera);
        until(() -> live.videoPlayer.getIsPlaying());
        live.ctrlNavView.findViewById(R.id.radio_button_2).performClick();
        EventMessageActivity events = Robolectric.buildActivity(EventMessageActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        return events.alertFragment;
    }

    /** The clips listed (count of them) with the cloud alarm service known, the first tapped to play. */
    private static void listed(AlarmMsgFragment tab, int count) throws InterruptedException {
        until(() -> tab.videoAdapter != null && tab.videoAdapter.getList().size() == count && tab.playInfo != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's own first play, half a second on
        RecyclerView list = tab.recycleView.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.event_list_item).performClick();
    }

    /** Today's cloud alarm clips are listed and the first plays; the type picker narrows them to cries. */
    @Test
    public void todaysClipsAreListedPlayedAndNarrowedByType() throws Exception {
        alarms("13800000204", true);
        AlarmMsgFragment tab = alarmTab();
        listed(tab, 2);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.EventLayout).getVisibility());
        assertEquals(((Map<?, ?>) tab.videoAdapter.getList().get(0)).get("video_url"), tab.playInfo.getUrl());

        tab.typeSpinner.performClick();
        ViewGroup types = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        types.getChildAt(3).performClick(); // cry detection
        until(() -> tab.videoAdapter.getList().size() == 1);
        assertEquals("CRY", ((Map<?, ?>) tab.videoAdapter.getList().get(0)).get("type"));
    }

    /** Without the cloud alarm service the tab shows the service's page instead of the clips, their player and the download. */
    @Test
    public void withoutTheServiceThePageShows() throws Exception {
        alarms("13800000205", false);
        AlarmMsgFragment tab = alarmTab();
        WebView page = tab.getView().findViewById(R.id.EventWV);
        until(() -> (ApiClient2.getInstance().alarmUrl + "0").equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.EventLayout).getVisibility());
        assertFalse(tab.player.isShown());
        assertFalse(tab.recycleView.isShown());
    }

    /** The playing clip is downloaded into Movies under its name. */
    @Test
    public void playingClipIsDownloadedToMovies() throws Exception {
        alarms("13800000206", true);
        AlarmMsgFragment tab = alarmTab();
        listed(tab, 2);
        HttpsURLConnection.setDefaultSSLSocketFactory(cloud.cloud.tls().getSocketFactory()); // the phone trusts the cloud's certificate
        System.setProperty("robolectric.bindRealServices", "true"); // the system starts the service it binds
        tab.player.findViewById(R.id.VideoPlayer_download).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), tab.playInfo.getVideoName() + ".mp4");
        until(() -> saved.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }

    /** The counts drawn on the month's days (in the marks' red). */
    private static List<String> marks(View month) {
        List<String> counts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == 0xFFF44336) counts.add(text);
            }
        };
        month.layout(0, 0, 700, 600);
        month.draw(canvas);
        return counts;
    }

    /** The date picker marks the days with alarms: two today, and one in the month before. */
    @Test
    public void calendarMarksTheDaysWithAlarms() throws Exception {
        alarms("13800000207", true);
        AlarmMsgFragment tab = alarmTab();
        listed(tab, 2);
        tab.getView().findViewById(R.id.tv_select_date).performClick();
        until(() -> marks(tab.datePicker.monthView).equals(List.of("2")));

        tab.datePicker.findViewById(R.id.calendar_left).performClick();
        until(() -> marks(tab.datePicker.monthView).equals(List.of("1")));
    }
}
