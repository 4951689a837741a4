/*
 * Walks a user from the personal centre to the change-password screen and sets a new password
 * there. It then checks that the app goes back to login and that the new password now logs in.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

/** A user signed up by SMS code sets a password (no old one to give), then must log in again with it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    static final String PHONE = "13800000019";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void passwordSetBySmsUserSendsTheUserBackToLogin() throws Exception {
        cloud.login(PHONE);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The intent the centre started is read back through LoginActivityTest.next and used to
        // build the change screen, so that screen gets the centre's extras.
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_change_login_password));
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, LoginActivityTest.next(centre)).setup().get();
        // The old-password field is hidden for this account, so only the new password and its
        // repeat are filled in.
        assertEquals(View.GONE, change.findViewById(R.id.ChangePwd_Old).getVisibility());
        ((EditText) change.findViewById(R.id.ChangePwd_New)).setText("new123");
        ((EditText) change.findViewById(R.id.ChangePwd_New2)).setText("new123");
        change.findViewById(R.id.change_pwd_done).performClick();

        assertEquals(LoginActivity.class.getName(), LoginActivityTest.next(change).getComponent().getClassName());
        assertEquals(0, LoginActivityTest.passwordLogin(PHONE, "new123"));
    }
}
