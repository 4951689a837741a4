/*
 * Checks the list of temporary authorisations. The listed helper logs in and saves an
 * authorisation for LOCK-AUTH on the add screen. It confirms today in the date dialog, sets 10:00
 * in the time picker that follows, and types a password. Once that screen finishes, it opens the
 * list and waits for a copy button. One test checks that the row's validity text and the copied
 * text show 10:00 to 10:10 today with the pass stored in the cloud. The other checks that a
 * confirmed long press empties the cloud's list.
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
public class TemporaryAuthorizationPwdActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** An authorisation made on the add screen (10:00 today, ten minutes), then the list. */
    private TemporaryAuthorizationPwdActivity listed(String phone) throws Exception {
        cloud.login(phone);
        AddTemporaryPasswordActivity add = open(AddTemporaryPasswordActivity.class, "intent_bean", "LOCK-AUTH");
        // The time entry opens the date dialog first; the time picker follows its confirmation.
        add.findViewById(R.id.ev_empower_time).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // today
        // Idling lets the date confirmation put up the time picker, which is then the latest
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Arguments are hour then minute.
        time.updateTime(10, 0);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.EditText) add.findViewById(R.id.et_pass_input)).setText("123456");
        add.findViewById(R.id.tv_complete).performClick();
        // The add screen finishing is taken as the authorisation having been saved.
        until(add::isFinishing);
        TemporaryAuthorizationPwdActivity screen = open(TemporaryAuthorizationPwdActivity.class, "intent_bean", "LOCK-AUTH");
        // A copy button exists only once the list has bound a row.
        until(() -> screen.findViewById(R.id.tv_copy_content) != null);
        return screen;
    }

    /** The row and the copied text name the password and its ten minutes. */
    @Test
    public void copyingAPasswordPutsItOnTheClipboard() throws Exception {
        TemporaryAuthorizationPwdActivity screen = listed("13800000231");
        // The expected pass is read back from the cloud's list for the lock rather than taken from
        // the typed digits.
        String pass = (String) ((Map<?, ?>) ((List<?>) post("list/password", Map.of("device_id", "LOCK-AUTH")).get("data")).get(0)).get("pass");
        // Matches the date dialog, which was confirmed without changing its date.
        String today = java.time.LocalDate.now().toString();
        // The end time is ten minutes after the 10:00 start, giving 10:10 on the same day.
        assertEquals(screen.getString(R.string.valid_time_z, today + " 10:00", today + " 10:10"), ((android.widget.TextView) screen.findViewById(R.id.tv_valid_time)).getText().toString());
        screen.findViewById(R.id.tv_copy_content).performClick();
        String copied = screen.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied format: label, pass, a space before the comma, the fixed label, then start
        // and end each written as date and time.
        assertEquals(screen.getString(R.string.open_door_lock_password) + pass + " ,有效时间: " + today + " 10:00 " + today + " 10:10", copied);
    }

    @Test
    public void longPressDeletesThePassword() throws Exception {
        TemporaryAuthorizationPwdActivity screen = listed("13800000232");
        screen.findViewById(R.id.rl_device).performLongClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition re-posts on every poll until the list comes back empty.
        until(() -> {
            try {
                // Map.of() sends no device filter, so the whole list for this login must be empty.
                return ((List<?>) post("list/password", Map.of()).get("data")).isEmpty();
            } catch (InterruptedException e) {
                // post declares InterruptedException, which the lambda cannot throw, so it becomes
                // an AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
    }
}
