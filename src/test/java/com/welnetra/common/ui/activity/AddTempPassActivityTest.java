/*
 * Tests adding a temporary lock password through a shared fill helper. fill opens the screen with
 * a lock id and an action type, unticks the chosen weekdays, types a user name and a password, and
 * presses complete. For action type 2 the password is saved at the cloud, and that record is
 * checked against the Intent that opens TemporaryPasswordActivity. For action type 4 the password
 * appears only in that Intent, and the cloud's password list stays empty.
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
public class AddTempPassActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Fills the form and saves it, the days given (Sunday 0) unticked first. */
    private AddTempPassActivity fill(String lock, int actionType, int... untick) {
        // Screens.open passes its key-value pairs as extras. weekCheckBoxIds is indexed by day
        // with Sunday at 0, so each number given clicks that day's box once and unticks it.
        AddTempPassActivity screen = open(AddTempPassActivity.class, "intent_bean", lock, "ACTION_TYPE", actionType);
        for (int day : untick) screen.findViewById(screen.weekCheckBoxIds[day]).performClick();
        ((android.widget.EditText) screen.findViewById(R.id.et_user_name_input)).setText("Bob");
        ((android.widget.EditText) screen.findViewById(R.id.et_pass_input)).setText("135790");
        screen.findViewById(R.id.tv_complete).performClick();
        return screen;
    }

    /** All seven days start ticked; a user leaving Tuesday and Thursday saves those two. */
    @Test
    public void onlineRepeatingPasswordIsSavedAndShown() throws Exception {
        cloud.login("13800000221");
        // Unticking days 0, 1, 3, 5 and 6 leaves days 2 and 4, Tuesday and Thursday, which the
        // cycle checks below read as [2, 4].
        AddTempPassActivity screen = fill("LOCK-CYC", 2, 0, 1, 3, 5, 6);
        Intent[] shown = new Intent[1];
        // The one-element array lets the lambda keep the started Intent while until polls, so the
        // checks below use that same Intent.
        until(() -> (shown[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TemporaryPasswordActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(2, shown[0].getIntExtra("ACTION_TYPE", -1));
        // post, imported from Screens, asks list/password for LOCK-CYC, and the first entry of its
        // data list is taken.
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) post("list/password", Map.of("device_id", "LOCK-CYC")).get("data")).get(0);
        assertEquals(shown[0].getStringExtra("pwd"), saved.get("pass"));
        // action_type comes back from the cloud as a string, while the Intent carries it as an
        // int.
        assertEquals("2", saved.get("action_type"));
        assertEquals("[2, 4]", saved.get("cycle"));
        assertEquals("[2, 4]", shown[0].getStringExtra("cycle"));
        // Building the password screen from the same Intent checks that it sets up with these
        // extras without throwing.
        org.robolectric.Robolectric.buildActivity(TemporaryPasswordActivity.class, shown[0]).setup();
    }

    @Test
    public void offlinePasswordIsMadeOnThePhoneAlone() throws Exception {
        cloud.login("13800000222");
        // No days are unticked in this case.
        AddTempPassActivity screen = fill("LOCK-OFF", 4);
        // until is not used here, so the password screen must already have been started when fill
        // returns.
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemporaryPasswordActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(4, shown.getIntExtra("ACTION_TYPE", -1));
        assertTrue(shown.getStringExtra("pwd").matches("[0-9]+"));
        // Asked with an empty filter map, the password list must be empty.
        assertTrue(((List<?>) post("list/password", Map.of()).get("data")).isEmpty());
    }
}
