/*
 * Robolectric test that enters an emergency number through the input screen and checks that the
 * test cloud stores it for the lock. It then feeds the input screen's result back and checks that
 * the row shows the number. The input screen is built from the intent the row's tap started for a
 * result, so it gets exactly the extras the lock screen sent.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class OpenLockCallActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void emergencyNumberIsSavedAndShown() throws Exception {
        cloud.login("13800000162");
        forgetTaps();
        OpenLockCallActivity screen = open(OpenLockCallActivity.class, "intent_bean", device("LOCK-TEL", "I9M"), "intent_sensor_id", "");
        screen.findViewById(R.id.ev_pressing_phone).performClick();
        Intent input = shadowOf(screen).getNextStartedActivityForResult().intent;
        InputActivity entry = org.robolectric.Robolectric.buildActivity(InputActivity.class, input).setup().get();
        ((android.widget.EditText) entry.findViewById(R.id.et_input)).setText("13912345678");
        entry.findViewById(R.id.NavBar_RightText).performClick();
        until(entry::isFinishing);
        // This check runs before any result reaches the lock screen, so the save must happen from
        // the input screen itself.
        assertEquals("13912345678", post("queryLockInfo", Map.of("device_id", "LOCK-TEL")).get("emergency_tel"));

        // Separately built activities exchange no results on their own here, so the result is
        // handed over with the same request intent.
        shadowOf(screen).receiveResult(input, android.app.Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        assertEquals("13912345678", ((EntryView) screen.findViewById(R.id.ev_pressing_phone)).getRightText());
    }
}
