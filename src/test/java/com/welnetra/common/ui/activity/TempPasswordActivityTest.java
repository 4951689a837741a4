/*
 * Checks copying a one-off password. A password is saved on AddTempPassActivity for a lock, and
 * once that screen finishes, TempPasswordActivity opens for the same lock. Tapping copy on the
 * fragment's first row puts a text on the clipboard. The test compares it with one built from the
 * open-door label, the adapter's pass, a fixed label, and the adapter's date and time.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class TempPasswordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A one-off password made on the add screen is copied from its row with its time. */
    @Test
    public void copyingAOneOffPasswordPutsItOnTheClipboard() throws Exception {
        cloud.login("13800000225");
        // Here "intent_bean" carries the lock id as a plain string.
        AddTempPassActivity add = open(AddTempPassActivity.class, "intent_bean", "LOCK-COPY", "ACTION_TYPE", 0);
        ((TextView) add.findViewById(R.id.et_pass_input)).setText("135790");
        add.findViewById(R.id.tv_complete).performClick();
        // The add screen finishing is taken as the password having been saved.
        until(add::isFinishing);
        TempPasswordActivity screen = open(TempPasswordActivity.class, "intent_bean", "LOCK-COPY");
        View row = screen.temporaryPasswordFragment.getView();
        // The copy button exists only once the fragment has bound a row.
        until(() -> row.findViewById(R.id.tv_copy_content) != null);
        row.findViewById(R.id.tv_copy_content).performClick();
        // The expected text is built from the row's own data, so the test does not fix the pass,
        // date or time format.
        java.util.Map<String, Object> shown = screen.temporaryPasswordFragment.listAdapter.getData().get(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The format is exact: label, pass, a space before the comma, the fixed label, then date
        // and time separated by one space.
        assertEquals(screen.getString(R.string.open_door_lock_password) + shown.get("pass") + " ,有效时间: " + shown.get("date") + " " + shown.get("time"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
