/*
 * Runs the launcher screen without a cloud rule, driving its consent dialog and its timed hand-off
 * through the main looper. The first two tests start with no consent flag. Agreeing must store
 * ISAUTHORIZATION and NOT_FIRST and start LoginActivity, while disagreeing must finish the screen
 * with no start and no flag. The last two tests set ISAUTHORIZATION first and check that four
 * seconds of looper time route to login, and that the countdown holds while the screen is stopped.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The launcher screen asks a new install for consent, then routes the user to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The first launch shows the consent dialog with its two links; agree opens the login screen. */
    @Test
    public void firstLaunchAgreedOpensLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup runs the lifecycle from create to resume, so the dialog must already be showing
        // when getLatestAlertDialog returns it.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The message is the dialog view's first child, a TextView whose text is Spanned and
        // carries ClickableSpans.
        Spanned text = (Spanned) ((TextView) ((ViewGroup) shadowOf(consent).getView()).getChildAt(0)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Span order is taken to follow text order: links[0] is the user agreement title and
        // links[1] the privacy policy title.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ProjectContext.preferences.getBoolean("ISAUTHORIZATION"));
        assertTrue(ProjectContext.preferences.getBoolean("NOT_FIRST"));
        // The login intent is built into a real LoginActivity to show that it starts and is
        // displayed from what the splash screen sent.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue(login.get().getWindow().getDecorView().isShown());
    }

    /** Disagree closes the app and records no consent. */
    @Test
    public void firstLaunchDisagreedClosesTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Four seconds of idling let any delayed work run, so a pending start would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // After a disagree the consent flag must still read false.
        assertFalse(ProjectContext.preferences.getBoolean("ISAUTHORIZATION"));
    }

    /** Once agreed, the launch counts down and routes a logged-out user to the login screen. */
    @Test
    public void agreedLaunchCountsDownToLogin() {
        // Setting the flag before the build makes the screen start as an install that has already
        // agreed.
        ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    /** Sent to the background during the countdown, the launch waits and goes on to the login screen once back. */
    @Test
    public void countdownWaitsInTheBackground() {
        ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping right after setup sends the screen to the background before its
        // countdown ends.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No start is made while the screen is stopped, even after the full countdown time has
        // passed.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Restart and resume bring the screen back, and another four seconds let the countdown
        // finish.
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Exactly one login start is queued; a second start would make this read non-null.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
