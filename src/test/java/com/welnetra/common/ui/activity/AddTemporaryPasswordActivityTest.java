/*
 * Adds a temporary password for the lock LOCK-TMP through AddTemporaryPasswordActivity. The name
 * Ann and a password are typed, and complete is pressed. Once the screen finishes, the Intent it
 * started for TemporaryPasswordActivity is checked against the first password the cloud lists for
 * that lock.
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
public class AddTemporaryPasswordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void newAuthorisationIsSavedAndItsPasswordShown() throws Exception {
        cloud.login("13800000201");
        // Only the lock id is passed, with no ACTION_TYPE extra, yet the started Intent must carry
        // 3.
        AddTemporaryPasswordActivity screen = open(AddTemporaryPasswordActivity.class, "intent_bean", "LOCK-TMP");
        ((android.widget.EditText) screen.findViewById(R.id.et_user_name_input)).setText("Ann");
        ((android.widget.EditText) screen.findViewById(R.id.et_pass_input)).setText("123456");
        screen.findViewById(R.id.tv_complete).performClick();
        // The next started activity is read only after the screen has finished, so it is in place
        // by then.
        until(screen::isFinishing);

        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemporaryPasswordActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Ann", shown.getStringExtra("user"));
        assertEquals(3, shown.getIntExtra("ACTION_TYPE", -1));
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) post("list/password", Map.of("device_id", "LOCK-TMP")).get("data")).get(0);
        // The shown pwd has 10 characters and equals the stored pass, so it cannot be the
        // six-digit 123456 typed into et_pass_input.
        assertEquals(shown.getStringExtra("pwd"), saved.get("pass"));
        assertEquals(10, shown.getStringExtra("pwd").length());
    }
}
