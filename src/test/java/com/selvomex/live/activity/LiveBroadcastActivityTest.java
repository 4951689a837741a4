/*
 * Checks where the live home's go-live button leads, depending on the user's verification record
 * in the CloudRule backend. tapGoLive builds the home screen, waits until its authStatus has
 * loaded, taps the button and returns the intent it started.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.run.CloudRule;

/** The live home sends an unverified user to verification and a verified one to start a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private Intent tapGoLive() throws Exception {
        LiveBroadcastActivity home = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        // The tap waits until authStatus is non-empty, so the screen decides on loaded data.
        until(() -> home.authStatus != null && !home.authStatus.isEmpty());
        home.findViewById(R.id.live).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void unverifiedUserIsSentToVerification() throws Exception {
        cloud.login("13800000111");
        Intent next = tapGoLive();
        assertEquals(VerifiedActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes a missing extra fail this check.
        assertFalse(next.getBooleanExtra("IS_HOME", true));
    }

    @Test
    public void verifiedUserStartsABroadcast() throws Exception {
        // login returns the user's id, under which an id_card record with auth "2" is added; the
        // test expects that record to count as verified.
        cloud.cloud.add(cloud.login("13800000112"), "id_card", Map.of("auth", "2"));
        assertEquals(StartLiveActivity.class.getName(), tapGoLive().getComponent().getClassName());
    }
}
