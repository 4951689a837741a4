/*
 * Robolectric tests of the device live view, each driven through a fake cloud held by CloudRule.
 * Most tests log in, call watch to open an online camera and wait until its player runs, then tap
 * a control and wait until the cloud records the command through Screens.sent. Waits use
 * CloudRule.until for work that finishes off the main thread, and they advance the paused main
 * looper for timers. MediaControl is initialised for each live view and torn down after every
 * test.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.lastCommand;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.frame.core.util.MapUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /**
     * Supplies the fake cloud: login, call and the record of commands sent to devices.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Undoes the MediaControl.initialize call that each test makes, so the next test starts
     * without a running media layer.
     */
    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** Opens the live view of an online camera as the device list does and waits for the picture. */
    private DeviceInfoActivity watch(String phone, String cameraId, String type) throws Exception {
        cloud.login(phone);
        return watch(cameraId, type);
    }

    /** The live view for the user already logged in. */
    private DeviceInfoActivity watch(String cameraId, String type) throws Exception {
        // Clears earlier taps (Screens.forgetTaps) before opening, and initialises MediaControl
        // before the activity starts, because the player needs it. The bean comes from
        // Bound.online, and the helper returns only once the player reports that it is playing.
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "intent_bean", Bound.online(cloud, cameraId, type));
        until(() -> screen.videoPlayer.getIsPlaying());
        return screen;
    }

    /**
     * Moves the paused main looper forward one second of fake time so posted tasks and short
     * delays run.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** An online lock's screen asks the cloud for its state about once every 3 s while open, not twice as often at each answer. */
    @Test
    public void onlineLockIsPolledOnceEveryThreeSeconds() throws Exception {
        cloud.login("13800009909");
        // Polls are counted by reading the cloud's log lines, not by hooking the screen.
        AtomicInteger polls = new AtomicInteger();
        PrintStream out = System.out;
        // Wraps the real stream with auto-flush on, so every line is still printed while lines
        // that start with "[cloud] /getStatus " are counted.
        System.setOut(new PrintStream(out, true) { // the cloud logs each call it answers
            @Override
            public void println(String line) {
                if (line.startsWith("[cloud] /getStatus ")) polls.incrementAndGet();
                super.println(line);
            }
        });
        try {
            open(DeviceInfoActivity.class, "intent_bean", Bound.online(cloud, "LOCK-10", "I10M"));
            for (int i = 0; i < 7; i++) {
                // Answers come back in wall-clock time, so the test sleeps before advancing the
                // looper by 3 s. Seven rounds cover 21 s, which is about seven timed polls plus
                // the one made on opening, hence the limit of 8. Polling twice as often would give
                // about 15.
                Thread.sleep(300); // the answers come back
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
        } finally {
            // Restores the real System.out even when the screen fails, so later tests are not
            // counted or wrapped.
            System.setOut(out);
        }
        assertTrue("polls: " + polls.get(), polls.get() <= 8);
    }

    @Test
    public void liveVideoOfACameraPlaysWithTheDefaultPassword() throws Exception {
        DeviceInfoActivity screen = watch("13800000131", "CAM-LIVE", "Q2");
        assertTrue(screen.isVideoPlaying);
        // With no stored password, the live view is expected to connect with
        // MediaControl.DEFAULT_DEVICE_PWD.
        assertEquals(MediaControl.DEFAULT_DEVICE_PWD, screen.getDevicePasswordValue());
    }

    /**
     * A camera its owner shares view-only (family > AddFamily) is in the friend's devices and plays for them; they
     * leave it, it is shared no more, and the link the screen closes raises no heartbeat error.
     */
    @Test
    public void sharedCameraIsLeft() throws Exception {
        cloud.login("13800000144");
        // The owner binds the camera and shares it with the friend's number through the
        // family-sharing flow in FamilyListActivityTest.
        FamilyListActivityTest.share(Bound.device(cloud, "CAM-DEN", "Q2"), "13800000145", "Ann");
        cloud.login("13800000145");
        // The friend's list holds just this camera, and it must carry share "1".
        DeviceBean camera = MapUtils.getBeanList(cloud.call("getDeviceList"), "data", DeviceBean.class).get(0);
        assertEquals("1", camera.getShare());
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "intent_bean", camera);
        until(() -> screen.videoPlayer.getIsPlaying());
        // The right navigation button asks for confirmation in DialogHelper's dialog, and its
        // positive button leaves the shared camera.
        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Leaving is asynchronous, so the test waits for finish and then checks RESULT_OK for the
        // caller.
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // One more second lets the closed video link report any heartbeat failure before the flag
        // is checked.
        later(); // what the closed link reports, if anything
        assertFalse(screen.isHeartbeatError);
        assertTrue(((List<?>) cloud.call("getDeviceList").get("data")).isEmpty());
        // Checks from the owner's side that the share itself is gone, not just the friend's copy.
        cloud.login("13800000144");
        assertTrue(((List<?>) cloud.call("list/share").get("data")).isEmpty());
    }

    @Test
    public void snapshotButtonSavesAPicture() throws Exception {
        DeviceInfoActivity screen = watch("13800000132", "CAM-SHOT", "Q2");
        // The snapshot is written asynchronously, so the test waits until the path exists and the
        // file is no longer empty.
        screen.ctrlNavView.findViewById(R.id.radio_button_0).performClick();
        until(() -> screen.videoPlayer.getImagePath() != null && new File(screen.videoPlayer.getImagePath()).length() > 0);
        assertTrue(screen.videoPlayer.getImagePath().endsWith(".jpg"));
    }

    @Test
    public void recordButtonRecordsAClipToMovies() throws Exception {
        DeviceInfoActivity screen = watch("13800000133", "CAM-REC", "Q2");
        later();
        // The first tap on the record button asks for confirmation. After it is accepted, 7 s of
        // fake time pass so recording is running.
        screen.ctrlNavView.findViewById(R.id.radio_button_1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(screen.videoPlayer.isRecording());
        screen.ctrlNavView.findViewById(R.id.radio_button_1).performClick();
        // Runs the tasks queued by the stop tap, after which the clip should be closed under the
        // public Movies directory.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.videoPlayer.isRecording());
        File[] clips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertTrue(clips != null && clips.length > 0 && clips[0].length() > 0);
    }

    @Test
    public void choosingHdSendsTheVideoQuality() throws Exception {
        DeviceInfoActivity screen = watch("13800000134", "CAM-HD", "Q2");
        later();
        // The clarity button opens clarityPopup, and one second lets it show before the HD option
        // is tapped.
        screen.videoPlayer.findViewById(R.id.VideoPlayer_Clarity).performClick();
        later();
        screen.clarityPopup.getContentView().findViewById(R.id.RB_VideoPlayer_HD).performClick();
        until(() -> sent(cloud, "video_quality") != null);
        // The quality reaches the cloud as a number, so it is compared as the long 1.
        assertEquals(1L, sent(cloud, "video_quality"));
    }

    @Test
    public void talkButtonOpensTheIntercomOfTheCamera() throws Exception {
        DeviceInfoActivity screen = watch("13800000135", "CAM-TALK", "Q2");
        later();
        // The second bottom tab shows the intercom, and iv_talk toggles talking on the camera's
        // MediaNative record.
        screen.bottomNavView.findViewById(R.id.radio_button_1).performClick();
        screen.findViewById(R.id.iv_talk).performClick();
        assertTrue(MediaNative.camera("CAM-TALK").talking);
        later();
        Thread.sleep(600); // the talk button ignores taps within 500 ms of wall-clock time
        screen.findViewById(R.id.iv_talk).performClick();
        assertFalse(MediaNative.camera("CAM-TALK").talking);
    }

    @Test
    public void tappingUpOnThePadNudgesTheCameraUp() throws Exception {
        DeviceInfoActivity screen = watch("13800000136", "CAM-PTZ", "Q2");
        later();
        android.view.View up = screen.videoPlayer.findViewById(R.id.iv_ctrl_top);
        long t = android.os.SystemClock.uptimeMillis();
        // A down event and an up event 100 ms apart on the top arrow make a short tap. It should
        // send one PTZ command with code "1" and step "0".
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        until(() -> sent(cloud, "ptz") != null);
        assertEquals("sendPtzCommand", sent(cloud, "ptz"));
        assertEquals("1", sent(cloud, "code"));
        assertEquals("0", sent(cloud, "step"));
    }

    @Test
    public void warmLightButtonOfAG7TurnsTheLightOn() throws Exception {
        DeviceInfoActivity screen = watch("13800000137", "CAM-G7", "G7");
        later();
        // On a G7, the third bottom tab sends light_switch, and a value of 1 is expected.
        screen.bottomNavView.findViewById(R.id.radio_button_2).performClick();
        until(() -> sent(cloud, "light_switch") != null);
        assertEquals(1L, sent(cloud, "light_switch"));
    }

    @Test
    public void lockMorePanelSwitchesTheInsideLock() throws Exception {
        cloud.login("13800000138");
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // A lock has no video to wait for, so the bean is built by hand and marked online instead
        // of going through watch.
        DeviceBean lock = device("LOCK-S50", "S50");
        lock.setOnline("1");
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "intent_bean", lock);
        later();
        // The fifth bottom tab must show moreNavView. Its second button should switch on the
        // inside lock and send "1".
        screen.bottomNavView.findViewById(R.id.radio_button_4).performClick();
        assertEquals(android.view.View.VISIBLE, screen.moreNavView.getVisibility());
        screen.moreNavView.findViewById(R.id.radio_button_1).performClick();
        until(() -> screen.moreNavView.isCheck(1));
        assertEquals("1", sent(cloud, "c_inside_locked_switch"));
    }

    @Test
    public void musicBarPlaysTheCloudsLullabiesOnTheCamera() throws Exception {
        DeviceInfoActivity screen = watch("13800000139", "CAM-MUSIC", "Q2");
        later();
        screen.bottomNavView.findViewById(R.id.radio_button_3).performClick();
        later();
        // At least two lullabies must have loaded, because the next-track tap later plays the one
        // at index 1.
        until(() -> screen.devicePresenter.musicList.size() > 1); // the cloud's lullabies have come
        screen.findViewById(R.id.iv_play_music_status).performClick();
        until(() -> sent(cloud, "play_url") != null);
        assertEquals(screen.devicePresenter.musicList.get(0).getPlay_url(), sent(cloud, "play_url"));
        // The play URL must point at the fake cloud's own address, so the camera fetches the
        // lullaby from it.
        assertTrue(String.valueOf(sent(cloud, "play_url")).startsWith(cloud.cloud.url()));
        later();
        screen.findViewById(R.id.iv_play_music_next_one).performClick();
        until(() -> screen.devicePresenter.musicList.get(1).getPlay_url().equals(sent(cloud, "play_url")));
    }

    @Test
    public void expiredCloudServiceOffersRenewalInTheBrowser() throws Exception {
        cloud.login("13800000140");
        // Both expiry fields are set before the live view opens, since the screen reads them while
        // it loads and then offers renewal.
        Screens.post("setAttributes", java.util.Map.of("device_id", "CAM-EXP", "command", "{\"video_expire\":\"2\",\"alarm_expire\":\"2\"}"));
        DeviceInfoActivity screen = watch("CAM-EXP", "Q2");
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        android.content.Intent next;
        // Other activities may have been started first, so the queue is drained until the browser
        // intent appears.
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (!BrowserActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("CAM-EXP", next.getStringExtra("intent_device_Id"));
        // The renewal page opens at ApiClient2's baseUrl, with the camera id as an extra.
        assertEquals(app.device.api.ApiClient2.getInstance().baseUrl, next.getStringExtra("intent_string"));
    }

    /** The preset grid's tile at index, once the grid shows count tiles (the presets and the add tile). */
    private static android.view.View tile(DeviceInfoActivity screen, int count, int index) throws InterruptedException {
        // A RecyclerView creates view holders only after measure and layout. Each try therefore
        // advances the looper 100 ms and lays the grid out at 1080×1920 until the item count and
        // the holder are ready.
        androidx.recyclerview.widget.RecyclerView grid = screen.pullRefreshList.recyclerView;
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 1920);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(index) != null;
        });
        return grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item_view);
    }

    /** Types a name in the preset popup and saves it. */
    private static void saveAs(DeviceInfoActivity screen, String name) {
        // Fills the name field in addLocationPopup. One second passes before saving so the text is
        // in place when the save button reads it.
        android.view.View popup = screen.addLocationPopup.getContentView();
        ((android.widget.EditText) popup.findViewById(R.id.et_present_input_name)).setText(name);
        later();
        popup.findViewById(R.id.tv_preset_save).performClick();
    }

    /** Two presets added with the add tile, the first renamed, and tapping the second turns the camera to it. */
    @Test
    public void presetsAreAddedRenamedAndTheCameraTurnsToOne() throws Exception {
        DeviceInfoActivity screen = watch("13800000143", "CAM-PRESET", "Q2");
        later();
        screen.bottomNavView.findViewById(R.id.radio_button_4).performClick();
        // With no presets the grid shows only the add tile at index 0, and after "Crib" the add
        // tile moves to index 1.
        tile(screen, 1, 0).performClick();
        saveAs(screen, "Crib");
        tile(screen, 2, 1).performClick();
        saveAs(screen, "Door");
        // A long press on the first preset opens a dialog whose tv_edit reopens the name popup to
        // rename it.
        tile(screen, 3, 0).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        saveAs(screen, "Cot");
        // Renaming keeps the preset at index 0 and keeps the count at three tiles, two presets
        // plus add.
        until(() -> screen.presetList.size() == 3 && "Cot".equals(((java.util.Map<?, ?>) screen.presetList.get(0)).get("name")));
        assertEquals("Door", ((java.util.Map<?, ?>) screen.presetList.get(1)).get("name"));
        // Tapping the second preset should turn the camera to it with preset_id "1".
        tile(screen, 3, 1).performClick();
        until(() -> sent(cloud, "preset") != null);
        assertEquals("1", sent(cloud, "preset_id"));
    }
}
