/*
 * Drives the feeder settings screen under Robolectric and checks where two of its entries lead.
 * The device-info entry is checked by reading the started intent off the activity shadow, and the
 * voice entry through the shared next helper, which yields the started SelectedVoiceActivity.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.BindCommunicationGatewayActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PetFeedSettingActivityTest {

    /** The feeder's settings lead to the camera information and to the (empty) voice choice. */
    @Test
    public void settingsLeadToInformationAndVoice() {
        PetFeedSettingActivity screen = Screens.open(PetFeedSettingActivity.class);
        screen.findViewById(R.id.ev_device_info).performClick();
        // Reading the next started intent removes it from the shadow's queue, so the voice click
        // below is looked up on its own.
        assertEquals(CameraInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ev_voice_selected).performClick();
        assertFalse(next(screen, SelectedVoiceActivity.class).isFinishing());
    }
}
