/*
 * Drives the real-name status screen against the test cloud that CloudRule provides, logging in a
 * different phone number in each test. One test stores an identity through the cloud's
 * submitIdCard call before the screen is built, waits for the name row, checks the type, ID number
 * and phone rows, then taps the nav bar's right text and expects StartLiveActivity to be started.
 * The other test submits nothing and expects the cloud's refusal to appear as a toast.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The identity the user submitted (as UploadPaperwork sends it) shows on the status screen, which leads on to StartLive. */
    @Test
    public void submittedIdentityIsShown() throws Exception {
        cloud.login("13800000805");
        // The identity is stored before the screen is built, so the screen's first load finds it.
        cloud.call("submitIdCard", "mobile", "13800000805", "real_name", "Li Lei", "identity_card", "11010519491231002X",
                "id_front", "f.jpg", "id_back", "b.jpg", "handheld", "h.jpg");
        RealNameAuthActivity screen = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        EntryView name = screen.findViewById(R.id.name);
        // Only the name row is waited on; the rows below are read at once, so they must be filled
        // by the same answer as the name.
        until(() -> "Li Lei".equals(name.getRightText()));
        assertEquals(screen.getString(R.string.id_card), ((EntryView) screen.findViewById(R.id.ev_auth_type)).getRightText());
        assertEquals("11010519491231002X", ((EntryView) screen.findViewById(R.id.ev_auth_id)).getRightText());
        assertEquals("13800000805", ((EntryView) screen.findViewById(R.id.phone_num)).getRightText());
        screen.findViewById(R.id.NavBar_RightText).performClick();
        // getNextStartedActivity hands back the earliest start recorded since setup, so no other
        // start may come before StartLiveActivity.
        assertEquals(StartLiveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** With nothing submitted the cloud refuses, and the refusal is shown. */
    @Test
    public void noIdentityShowsTheRefusal() throws Exception {
        cloud.login("13800000806");
        Robolectric.buildActivity(RealNameAuthActivity.class).setup();
        // Any toast ends the wait; an earlier, different toast would fail the assertion below
        // instead of being waited past.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No real-name information", ShadowToast.getTextOfLatestToast());
    }
}
