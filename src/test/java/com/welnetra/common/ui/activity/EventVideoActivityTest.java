package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventVideoActivityTest {

    /** C46: the event player is set up for the camera's type and plays nothing; back closes it. */
    @Test
    public void theEventPlayerIsSetUpButNeverPlays() {
        EventVideoActivity screen = open(EventVideoActivity.class, "intent_string", "http://media.example/event.mp4", "typeId", "Q2");
        assertEquals("Q2", screen.videoPlayer.getCameraType());
        assertEquals("http://media.example/event.mp4", screen.intentString);
        assertFalse(screen.videoPlayer.getIsPlaying());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(screen.shouldResume);
    }
}
