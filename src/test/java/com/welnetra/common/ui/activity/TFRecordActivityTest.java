/*
 * Checks the TF card record screen. With the media layer initialised and the simulated camera's
 * card total set, opening the screen for an online bound camera fills tfBean. Its right nav text
 * then starts TFInfoActivity with a card bean whose total is the same number, now as a string.
 * tearDown uninitialises the media layer that the test initialised.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import app.run.CloudRule;
import core.model.entity.device.TfCardInfo;

@RunWith(RobolectricTestRunner.class)
public class TFRecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** Started by the host, the card screen reads the camera's card and opens its info with the card's size. */
    @Test
    public void theCardScreenReadsTheCardAndOpensItsInfo() throws Exception {
        cloud.login("13800001821");
        // Initialised before the screen opens, so its card read has a media layer to go through.
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The card total is set on the camera's simulated state before the screen reads the card,
        // so the read returns it.
        MediaNative.camera("CAM-TFHOST").tfTotalMb = 15360;
        TFRecordActivity screen = open(TFRecordActivity.class, "intent_bean", Bound.online(cloud, "CAM-TFHOST", "Q2"));
        // tfBean is set once the card read has returned.
        until(() -> screen.tfBean != null);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TFInfoActivity.class.getName(), next.getComponent().getClassName());
        // The int 15360 set above arrives as the string "15360".
        assertEquals("15360", ((TfCardInfo) next.getSerializableExtra("intent_bean")).getTfTotalSize());
    }
}
