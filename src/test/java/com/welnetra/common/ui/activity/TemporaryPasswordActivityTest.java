/*
 * Checks the temporary password screen, which is opened from extras alone: password, time text,
 * user and ACTION_TYPE. Tapping the copy icon puts a text on the clipboard. That text must hold
 * the password in dashed groups and the start time.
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
public class TemporaryPasswordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void copyPutsTheDashedPasswordOnTheClipboard() {
        TemporaryPasswordActivity screen = open(TemporaryPasswordActivity.class, "pwd", "0123456789",
                "time_str", "2026-12-17  10:00:00 — 10:10:00", "user", "Ann", "ACTION_TYPE", 3);
        screen.findViewById(R.id.icon_copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // "0123456789" is split into groups of four: 0123-4567-89, with the last group taking the
        // two left over.
        assertTrue(copied.contains("0123-4567-89"));
        // Only parts are checked, so the wording around them may change freely.
        assertTrue(copied.contains("10:00:00"));
    }
}
