/*
 * Exercises LivePlayer on top of the MediaControl singleton. setUp initialises the media layer and
 * records each listener callback as a string in reports, so tests can assert the order of events.
 * tearDown stops the video and uninitialises MediaControl, so each test starts from a fresh
 * singleton. One test plays a live stream and checks that loading comes first and playing last;
 * the other asks to record before any picture and checks the refusal.
 */
package com.selvomex.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.model.PlayInfo;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    private LivePlayer player;

    @Before
    public void setUp() {
        // Initialised before the player is constructed; tearDown undoes the two steps in reverse
        // order.
        MediaControl.getInstance().initialize(app);
        player = new LivePlayer(app);
        player.setVideoPlayerListener(new PlayerListener() {
            @Override
            public void onLoading() {
                reports.add("loading");
            }

            @Override
            public void onPlaying() {
                reports.add("playing");
            }

            @Override
            public void onRecordStatus(int status, String msg) {
                // The status is kept in the text, so the refusal test's "record 0" means a status
                // of 0.
                reports.add("record " + status);
            }
        });
    }

    @After
    public void tearDown() {
        player.onVideoStop();
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void roomStreamPlaysThroughTheMediaLayer() {
        PlayInfo info = new PlayInfo();
        info.setPlayType(MediaControl.PlayType.LIVE_TYPE);
        info.setUrl("rtmp://live.example/room/1024");
        player.setPlayer(info, false);
        // Idling the main looper runs the callbacks the player posted, so reports holds the whole
        // sequence before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.videoPlayView.isPlaying());
        // Only the first and last reports are checked, so any number of events may come between
        // loading and playing.
        assertEquals("loading", reports.get(0));
        assertEquals("playing", reports.get(reports.size() - 1));
    }

    @Test
    public void recordingBeforeThePictureIsRefused() {
        // setPlayer is never called in this test, so nothing is playing when recording is asked
        // for.
        player.startRecord();

        assertFalse(player.isRecording());
        assertEquals("record 0", reports.get(0));
    }
}
