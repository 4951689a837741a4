/*
 * Checks the reset link on the camera-offline help screen. Its clickable span must cover exactly
 * the camera_offline_help_2 text, and tapping it starts BrowserActivity with the camera id, the
 * reset_wifi flag and a reset URL chosen by device type. One helper logs in, taps and makes the
 * shared checks, and each test then checks only the URL.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.api.ApiClient2;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class CameraOfflineHelpActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Taps the reset link at the end of the help text and returns the page it opens. */
    private Intent tapResetLink(String phone, String camera, String type) throws Exception {
        cloud.login(phone);
        CameraOfflineHelpActivity screen = open(CameraOfflineHelpActivity.class, "intent_bean", Bound.device(cloud, camera, type));
        Spanned text = (Spanned) screen.helpText.getText();
        // Only the first clickable span is tapped, so it must be the reset link; comparing its
        // covered text with the string resource proves that.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(screen.getString(com.welnetra.common.R.string.camera_offline_help_2), text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(screen.helpText);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera, next.getStringExtra("intent_device_Id"));
        assertTrue(next.getBooleanExtra("reset_wifi", false));
        return next;
    }

    /** The help's reset link opens the Wi-Fi reset page for the camera's model. */
    @Test
    public void resetLinkOpensTheWifiResetPage() throws Exception {
        Intent page = tapResetLink("13800001881", "CAM-OFF", "Q2");
        // For a Q2 camera the page is resetWifiUrl with the device type appended.
        assertEquals(ApiClient2.getInstance().resetWifiUrl + "Q2", page.getStringExtra("intent_string"));
    }

    /** An I9 Max lock opens its own reset page. */
    @Test
    public void anI9MaxOpensItsOwnResetPage() throws Exception {
        Intent page = tapResetLink("13800001882", "LOCK-I9", "I9M");
        // The I9M lock gets i9maxResetUrl as its base instead, again with the type appended, so
        // the base URL is chosen by device type.
        assertEquals(ApiClient2.getInstance().i9maxResetUrl + "I9M", page.getStringExtra("intent_string"));
    }
}
