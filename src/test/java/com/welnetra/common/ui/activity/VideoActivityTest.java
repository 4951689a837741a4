/*
 * Opens VideoActivity on a message URL, then checks that the delete button is hidden and that its
 * player is playing once the main looper has run. MediaControl is initialised inside the test and
 * uninitialised in tearDown, so each test starts from an unset singleton.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void recordedMessagePlaysWithoutTheDeleteButton() {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        VideoActivity screen = open(VideoActivity.class, "intent_string", "http://media.example/message.mp4");
        assertEquals(View.GONE, screen.findViewById(R.id.iv_delete).getVisibility());
        // Idling one second of main-looper time lets the playback the screen posted get going
        // before getIsPlaying is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.videoPlayer.getIsPlaying());
    }
}
