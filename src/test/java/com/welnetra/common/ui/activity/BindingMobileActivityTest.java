/*
 * After a WeChat sign-in with no phone, a phone, its SMS code and a password are bound on
 * BindingMobileActivity, which leads to LearningCenterActivity. Mobile, nickname and token are
 * then saved in the preferences. With the preferences cleared, a second WeChat sign-in goes
 * straight to LearningCenterActivity and saves the phone again. LoginActivityTest.next reads each
 * screen's started intent.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

/** After a WeChat sign-in with no phone, a new phone is bound; from then on WeChat signs straight in. */
@RunWith(RobolectricTestRunner.class)
public class BindingMobileActivityTest {
    /**
     * The same phone receives the SMS code and must be the saved mobile, both after binding and
     * after the second sign-in.
     */
    static final String PHONE = "13800000012";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void boundPhoneLogsInAndLetsWechatSignStraightIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat).performClick();
        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, LoginActivityTest.next(login)).setup().get();
        bind.phoneEdit.setText(PHONE);
        bind.findViewById(R.id.bind_send_code_tv).performClick();
        // Both the code the cloud recorded for the phone and the screen's existFlag are awaited
        // before the code is typed in.
        until(() -> cloud.cloud.smsCode(PHONE) != null && bind.existFlag != null);
        bind.codeEdit.setText(cloud.cloud.smsCode(PHONE));
        ((EditText) bind.findViewById(R.id.new_pwd)).setText("abc123");
        bind.findViewById(R.id.bind_done).performClick();

        assertEquals(LearningCenterActivity.class.getName(), LoginActivityTest.next(bind).getComponent().getClassName());
        assertEquals(PHONE, ProjectContext.preferences.getString("mobile"));
        // The saved nickname must equal the screen's own userName field, not a value the test
        // sets.
        assertEquals(bind.userName, ProjectContext.preferences.getString("nickname"));
        assertFalse(ProjectContext.preferences.getString("token").isEmpty());

        // Clearing the preferences drops the saved token and mobile, so the second sign-in cannot
        // reuse them and must get a new token from the cloud.
        ProjectContext.preferences.clear();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_wechat).performClick();
        assertEquals(LearningCenterActivity.class.getName(), LoginActivityTest.next(again).getComponent().getClassName());
        assertEquals(PHONE, ProjectContext.preferences.getString("mobile"));
        assertFalse(ProjectContext.preferences.getString("token").isEmpty());
    }
}
