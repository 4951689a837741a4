/*
 * Tests the event video screen with the media library initialized in the test and uninitialized
 * after it. The cloud raises an alarm for a camera and returns a clip URL. The screen plays the
 * clip in a player set to the passed type, and back closes the screen.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsania.avlib.basemedia.MediaControl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class EventVideoActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Runs after every test, a failing one too, so the media singleton is not left initialized
        // for the next test.
        MediaControl.getInstance().unInitialize();
    }

    /** The clip of a camera's alarm plays in the event player for the camera's type; back closes it. */
    @Test
    public void theEventClipPlays() throws Exception {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        String clip = (String) cloud.cloud.alarm("CAM-EVENT", "MOVE", "2026-03-02 08:15:00", 6, new byte[64]).get("video_url");
        EventVideoActivity screen = open(EventVideoActivity.class, "intent_string", clip, "typeId", "Q2");
        assertEquals("Q2", screen.videoPlayer.getCameraType());
        until(() -> screen.videoPlayer.getIsPlaying());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
