/*
 * Registers an account starting from the login screen: the register link's intent opens
 * RegisterActivity, and the SMS code is read back from the fake cloud. Success is judged by the
 * screen finishing, the account saved in preferences and a password login with the new
 * credentials. A second test checks that the agreement link opens BrowserActivity on the agreement
 * address.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.api.ApiClient2;
import app.run.CloudRule;

/** Register from the login screen; the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Used as the typed account, to fetch the SMS code from the cloud and to check the saved
     * account.
     */
    static final String PHONE = "13800000013";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void registeringWithTheSmsCodeKeepsTheAccountAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, LoginActivityTest.next(login)).setup().get();
        register.accountEdit.setText(PHONE);
        register.pwdEdit.setText("abc123");
        register.findViewById(R.id.register_send_code_tv).performClick();
        // The code exists only once the send request reaches the cloud, so the wait comes before
        // reading it.
        until(() -> cloud.cloud.smsCode(PHONE) != null);
        register.codeEdit.setText(cloud.cloud.smsCode(PHONE));
        register.findViewById(R.id.register).performClick();

        until(register::isFinishing);
        assertEquals(PHONE, ProjectContext.preferences.getString("user_account"));
        assertEquals(0, LoginActivityTest.passwordLogin(PHONE, "abc123"));
    }

    @Test
    public void agreementOpensTheCloudsPageInTheBrowser() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.user_agreement).performClick();
        android.content.Intent page = shadowOf(register).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The browser URL carries a ?l=en-us language suffix, which is stripped before comparing
        // it with the agreement address.
        assertEquals(ApiClient2.getInstance().userAgreementUrl, page.getStringExtra("intent_string").replace("?l=en-us", ""));
    }
}
