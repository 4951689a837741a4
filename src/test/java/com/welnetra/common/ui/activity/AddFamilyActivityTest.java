/*
 * Drives the add-family screen for a device against the test cloud. It logs in, opens the screen
 * with a device passed under intent_string, fills the phone and nickname entries, and taps add. It
 * then waits for the screen to finish and reads the share list back to check the first share's
 * device, user and permission.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddFamilyActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The camera is shared with another account, view-only by default. */
    @Test
    public void cameraIsSharedViewOnly() throws Exception {
        cloud.login("13800000114");
        AddFamilyActivity screen = Screens.open(AddFamilyActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        ((EntryView) screen.findViewById(R.id.ev_user_name)).setEditText("13900000001");
        ((EntryView) screen.findViewById(R.id.ev_user_nick)).setEditText("Mum");
        screen.findViewById(R.id.add_family_btn).performClick();

        until(screen::isFinishing);
        // Only the first share is checked, so this relies on the freshly logged-in account having
        // no earlier shares.
        List<Map<String, Object>> shares = (List<Map<String, Object>>) cloud.call("list/share").get("data");
        assertEquals("CAM-1", shares.get(0).get("device_id"));
        assertEquals("13900000001", shares.get(0).get("user_id"));
        // Permission comes back as the string "0", not a number, so it is compared as text.
        assertEquals("0", shares.get(0).get("permission"));
    }
}
