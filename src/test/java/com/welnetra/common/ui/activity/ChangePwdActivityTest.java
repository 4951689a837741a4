package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

/** A18: the password is changed on the cloud, then the user must log in again. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    static final String PHONE = "13800000019";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void changedPasswordSendsTheUserBackToLogin() throws Exception {
        LoginActivityTest.register(cloud, PHONE, "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.userEdit.setText(PHONE);
        login.pwdEdit.setText("old123");
        login.findViewById(R.id.Login_Login).performClick();
        LoginActivityTest.next(login);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_change_login_password));
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, LoginActivityTest.next(centre)).setup().get();
        ((TextView) change.findViewById(R.id.ChangePwd_Old)).setText("old123");
        ((TextView) change.findViewById(R.id.ChangePwd_New)).setText("new123");
        ((TextView) change.findViewById(R.id.ChangePwd_New2)).setText("new123");
        change.findViewById(R.id.change_pwd_done).performClick();

        assertEquals(LoginActivity.class.getName(), LoginActivityTest.next(change).getComponent().getClassName());
        assertEquals(0, LoginActivityTest.passwordLogin(PHONE, "new123"));
    }
}
