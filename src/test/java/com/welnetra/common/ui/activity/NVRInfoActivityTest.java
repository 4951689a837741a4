/*
 * Robolectric tests for the recorder screen. One binds a recorder at the test cloud, then checks
 * the screen's channel list, page count and single-view switch. The other opens the screen with no
 * extras. The media layer is initialized inside the test and uninitialized after each test, so its
 * singleton state does not carry into the next test.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.avlib.player.NVRPlayerLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class NVRInfoActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** The recorder links and its channels are laid out; the screen never learns a channel count, so none shows. */
    @Test
    public void theRecorderLinksAndLaysOutItsChannels() throws Exception {
        cloud.login("13800001861");
        // Initialized before the screen is opened, so the screen finds the media layer ready.
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        NVRInfoActivity screen = open(NVRInfoActivity.class, "intent_string", Bound.device(cloud, "NVR-1", "Q2"));
        // playItems stays null until the screen has handled the recorder, so its first non-null
        // value marks that point.
        until(() -> screen.playItems != null);
        assertEquals(0, screen.playItems.size());
        // With zero items the layout still reports one page.
        assertEquals(1, screen.playerLayout.getPageNumber());
        screen.findViewById(R.id.oneTv).performClick();
        assertEquals(NVRPlayerLayout.VideoNumber.ONE, screen.playerLayout.getVideoNumber());
    }

    /** Without a recorder the screen closes. */
    @Test
    public void withoutARecorderTheScreenCloses() {
        // open with no extras passes no recorder under intent_string, and the screen finishes
        // during setup.
        assertTrue(open(NVRInfoActivity.class).isFinishing());
    }
}
