/*
 * Drives VideoPlayer through two flows: a live P2P stream followed by a snapshot, and a TF-card
 * recording played to its end. Each test initialises MediaControl with the application of a
 * SplashActivity, gets a link handler through link and hands it to the player with the device id
 * and the default password. It then idles the main looper with settle so posted callbacks run.
 * tearDown uninitialises MediaControl so the singleton starts fresh for the next test.
 */
package com.welnetra.common.widget.avlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.model.TFPlayInfo;
import modules.app.core.widget.player.model.DeviceVideo;
import sdk.media.core.bean.RemoteFile;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;
import sdk.media.core.model.StreamInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    private static LinkResult link(String deviceId) {
        // The callback writes into a one-element array because an anonymous class can capture only
        // effectively final locals.
        final LinkResult[] link = new LinkResult[1];
        MediaControl.getInstance().getLinkHandler(deviceId, "token", "42", false, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                link[0] = result;
            }

            // Failure is ignored, so link then returns null and the caller stops with a
            // NullPointerException at getLinkHandler.
            @Override
            public void fail(long code, String message) {
            }
        });
        // link[0] is read after settle, so a success delivered through the main looper is already
        // stored.
        settle();
        return link[0];
    }

    @Test
    public void snapshotOfLiveStreamGivesAFile() {
        // get without setup gives an activity whose lifecycle has not run; it serves only as the
        // player's Context and as the source of the application.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        MediaControl.getInstance().initialize(activity.getApplication());
        VideoPlayer player = new VideoPlayer(activity);
        DeviceVideo video = new DeviceVideo();
        video.setDeviceUUID("CAM-PLAYER");
        video.setDevicePwd(MediaControl.DEFAULT_DEVICE_PWD);
        video.setLinkHandler(link("CAM-PLAYER").getLinkHandler());
        player.playVideoByP2P(video, false, false);
        settle();
        assertTrue(player.getIsPlaying());

        player.screenshot(false);
        settle();
        // A snapshot counts only if its file holds some bytes; length is 0 for a missing file.
        assertTrue(new File(player.getImagePath()).length() > 0);
        player.onVideoStop();
    }

    @Test
    public void tfRecordingReportsProgressUntilItEnds() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        MediaControl.getInstance().initialize(activity.getApplication());
        // Adds a recording named rec-1 to the camera's file list, so playByTF can find it by the
        // file name set below.
        MediaNative.camera("CAM-TF-PLAY").files.add(new RemoteFile("rec-1", 1000, 1003, 4096));
        VideoPlayer player = new VideoPlayer(activity);
        List<Long> progress = new ArrayList<>();
        player.setVideoPlayerListener(new PlayerListener() {
            @Override
            public void onProgress(StreamInfo info) {
                progress.add(info.getPlayTime());
            }
        });
        TFPlayInfo info = new TFPlayInfo();
        info.setDeviceUUID("CAM-TF-PLAY");
        info.setDevicePwd(MediaControl.DEFAULT_DEVICE_PWD);
        info.setLinkHandler(link("CAM-TF-PLAY").getLinkHandler());
        info.setFileName("rec-1");
        player.playByTF(info, false);
        settle();
        assertTrue(player.getIsPlaying());

        // Four seconds of looper time cover the three progress reports and the end of the
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), progress);
        // Playback has stopped by itself at the end of the recording.
        assertFalse(player.getIsPlaying());
    }
}
