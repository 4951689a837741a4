/*
 * Exercises the login screen's three ways in against the test cloud: password, SMS code and
 * WeChat. Each ends with the next screen started. The shared helpers serve other tests too. next
 * returns the first started intent that names a component, register creates an account through the
 * client calls the register screen uses, and passwordLogin returns the cloud's answer code. The
 * password and SMS tests also check the session saved in preferences.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

/** The login screen's three ways in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String PHONE = "13800000011";

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The next screen the activity opens, once the cloud's replies are in (permission requests skipped). */
    static Intent next(android.app.Activity a) throws InterruptedException {
        // A one-element array holds the found intent because the lambda given to until can't
        // assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> {
            // The loop drains the started-intent queue, skipping intents with no component, until
            // a screen intent turns up or the queue is empty. Polling repeats until the cloud's
            // replies have produced it.
            for (Intent i; next[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** An account with a password, made as RegisterActivity makes it. */
    static void register(CloudRule cloud, String phone, String pwd) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        ApiClient2.getInstance().sendVerifyCode("Register", phone, "86", replies::add);
        // Register needs the code the cloud generated. smsCode can only return it after
        // sendVerifyCode has been answered, so the first reply is awaited before registering.
        until(() -> replies.size() == 1);
        ApiClient2.getInstance().register("Register", phone, pwd, cloud.cloud.smsCode(phone), "86", "", replies::add);
        until(() -> replies.size() == 2);
    }

    /** The cloud's answer code to logging in with this password (0 when it is accepted). */
    static int passwordLogin(String phone, String pwd) throws InterruptedException {
        List<ApiResponse> replies = new ArrayList<>();
        ApiClient2.getInstance().postPasswordLogin("Login", phone, pwd, "86", "", replies::add);
        until(() -> replies.size() == 1);
        // The code comes from a parsed map as some Number type, so it is read through intValue
        // rather than cast to Integer.
        return ((Number) replies.get(0).getResultMap().get("code")).intValue();
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheLearningCentre() throws Exception {
        register(cloud, PHONE, "abc123");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.userEdit.setText(PHONE);
        login.pwdEdit.setText("abc123");
        login.findViewById(R.id.Login_Login).performClick();

        assertEquals(LearningCenterActivity.class.getName(), next(login).getComponent().getClassName());
        // A password login leaves the phone number under "mobile" and a non-empty token under
        // "token".
        assertEquals(PHONE, ProjectContext.preferences.getString("mobile"));
        assertFalse(ProjectContext.preferences.getString("token").isEmpty());
    }

    @Test
    public void smsCodeLoginOpensTheLearningCentre() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_code).performClick();
        login.userEdit.setText(PHONE);
        login.findViewById(R.id.register_send_code_tv).performClick();
        // smsCode turns non-null only once the cloud has handled the send request, so the code is
        // typed after this wait.
        until(() -> cloud.cloud.smsCode(PHONE) != null);
        login.codeEdit.setText(cloud.cloud.smsCode(PHONE));
        login.findViewById(R.id.Login_Login).performClick();

        assertEquals(LearningCenterActivity.class.getName(), next(login).getComponent().getClassName());
        assertFalse(ProjectContext.preferences.getString("token").isEmpty());
    }

    @Test
    public void unboundWechatAccountIsSentToBindAPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat).performClick();

        Intent bind = next(login);
        assertEquals(BindingMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx", bind.getStringExtra("loginType"));
        // Only that an openid is passed along is checked, not its value.
        assertFalse(bind.getStringExtra("openid").isEmpty());
    }
}
