/*
 * Answers a doorbell call for a bound device and walks the call screen through live video, an HD
 * quality switch, push-to-talk and hang-up through the nav bar. The HD switch must reach the cloud
 * as video_quality 1, and push-to-talk must set talking on the media layer's camera. The media
 * singleton is initialized before the screen opens and uninitialized after each test.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class IntercomActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // The MediaControl instance is shared, so undoing its initialize here keeps one test's
        // media state out of the next.
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void answeredDoorbellShowsLiveVideoSwitchesQualityTalksAndHangsUp() throws Exception {
        cloud.login("13800000181");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        IntercomActivity screen = open(IntercomActivity.class, "intent_bean", Bound.device(cloud, "BELL-LIVE", "B1"), "intent_string", "DOORBELL");
        until(() -> {
            // Each poll advances the main looper by 100 ms, so tasks posted with delays get to run
            // before the player is asked whether it plays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.videoPlayer.getIsPlaying();
        });

        screen.qualityPopup.getContentView().findViewById(R.id.RB_VideoPlayer_HD).performClick();
        until(() -> sent(cloud, "video_quality") != null);
        assertEquals(1L, sent(cloud, "video_quality"));

        View talk = screen.videoPlayer.findViewById(R.id.iv_full_talk);
        until(talk::isShown); // push to talk, offered in the call
        talk.performClick();
        assertTrue(MediaNative.camera("BELL-LIVE").talking);

        screen.navView.findViewById(R.id.radio_button_1).performClick();
        assertTrue(screen.isFinishing());
    }
}
