/*
 * A Robolectric test that FullScreenActivity, given a video URL in intent_string, passes that URL
 * to its VideoView, starts playback and holds a wake lock while the video plays.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    @Test
    public void playsTheGivenFileWithTheScreenKeptOn() {
        FullScreenActivity screen = open(FullScreenActivity.class, "intent_string", "http://media.example/clip.mp4");
        assertEquals("http://media.example/clip.mp4", shadowOf(screen.videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(screen.videoView).getCurrentVideoState());
        // The latest wake lock being held stands for the screen kept on during playback.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
