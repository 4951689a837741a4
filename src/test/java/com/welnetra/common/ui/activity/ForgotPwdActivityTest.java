/*
 * Registers an account, follows the login screen's forgot-password link into ForgotPwdActivity and
 * asks for an SMS code. It enters that code with a new password, then checks that the new password
 * logs in.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

/** A forgotten password is reset with an SMS code, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {
    static final String PHONE = "13800000014";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void resetPasswordIsTheOneThatLogsIn() throws Exception {
        LoginActivityTest.register(cloud, PHONE, "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.Login_ForgotPwd).performClick();
        // LoginActivityTest.next supplies the intent the login screen started, so the forgot
        // screen gets the extras a real tap would pass.
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, LoginActivityTest.next(login)).setup().get();
        ((EditText) forgot.findViewById(R.id.forgot_phone_edt)).setText(PHONE);
        forgot.findViewById(R.id.forgot_send_code_tv).performClick();
        until(() -> cloud.cloud.smsCode(PHONE) != null); // the code the registration used is spent
        ((EditText) forgot.findViewById(R.id.code_edt)).setText(cloud.cloud.smsCode(PHONE));
        ((EditText) forgot.findViewById(R.id.new_pwd)).setText("new123");
        forgot.findViewById(R.id.forgot_done).performClick();
        until(forgot::isFinishing);
        // A result of 0 is what the test takes as a successful login with the new password.
        assertEquals(0, LoginActivityTest.passwordLogin(PHONE, "new123"));
    }
}
