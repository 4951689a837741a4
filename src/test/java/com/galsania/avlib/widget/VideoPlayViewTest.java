/*
 * Plays a simulated camera's live stream in a VideoPlayView and checks snapshot and recording.
 * setUp initializes MediaControl, links the camera, idles the looper so the link result is in,
 * then starts playback with that link's handler. tearDown stops the view before unInitialize.
 * Playback begins only when the main looper runs, so each test idles it before relying on a
 * playing view.
 */
package com.galsania.avlib.widget;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import modules.media.core.entity.StreamType;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.callback.ScreenshotCallback;
import sdk.media.core.model.LinkResult;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each starts with an empty list; shot adds one
     * entry per callback.
     */
    private final List<String> results = new ArrayList<>();
    private VideoPlayView view;

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final ScreenshotCallback shot = new ScreenshotCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailure(long code) {
            results.add("fail");
        }
    };

    @Before
    public void setUp() {
        MediaControl.getInstance().initialize(app);
        final LinkResult[] link = new LinkResult[1];
        MediaControl.getInstance().getLinkHandler("CAM-VIEW", "token", "42", false, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                link[0] = result;
            }

            @Override
            public void fail(long code, String message) {
            }
        });
        // The link arrives on the main looper; without this idle link[0] would still be null
        // below, and a failed link also leaves it null.
        settle();
        view = new VideoPlayView(app);
        view.playVideoByP2P("CAM-VIEW", MediaControl.DEFAULT_DEVICE_PWD, link[0].getLinkHandler(), 0, StreamType.createLive(false));
    }

    @After
    public void tearDown() {
        view.playVideoStop();
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void liveStreamPlaysAndSnapshotGivesAFile() {
        // playVideoByP2P only starts the stream; isPlaying turns true once the looper has run.
        assertFalse(view.isPlaying());
        settle();
        assertTrue(view.isPlaying());

        File file = new File(app.getCacheDir(), "snapshot.jpg");
        view.playVideoScreenshot(file.getPath(), shot);
        settle();
        assertEquals(1, results.size());
        assertEquals("ok", results.get(0));
        assertTrue(file.length() > 0);
    }

    @Test
    public void recordingStartsOnlyOncePlayingAndWritesAFile() {
        File early = new File(app.getCacheDir(), "early.mp4");
        // Asked before the stream plays, recording does not start and no file appears.
        view.playRecordVideoOnOff(true, early.getPath());
        assertFalse(early.exists());

        settle();
        File record = new File(app.getCacheDir(), "record.mp4");
        view.playRecordVideoOnOff(true, record.getPath());
        // Once playing, the recording file has content at once, with no further idle.
        assertTrue(record.length() > 0);
    }
}
