package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    /** A valid new password passes the checks and the screen submits nothing; back opens the login screen. */
    @Test
    public void aValidPasswordPassesTheChecksAndNothingIsSubmitted() {
        SetPasswordActivity screen = open(SetPasswordActivity.class, "user_id", "7", "openid", "wx-open-1", "loginType", "1");
        screen.passwordEdit.setText(" abc12345 ");
        screen.findViewById(R.id.bind_done).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.NavBar_LeftFirst).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rules: an empty password and one of the wrong form are refused with their own messages; the eye shows the text. */
    @Test
    public void emptyAndMalformedPasswordsAreRefused() {
        SetPasswordActivity screen = open(SetPasswordActivity.class, "user_id", "7");
        screen.findViewById(R.id.bind_done).performClick();
        assertEquals(screen.getString(R.string.pwd_null), ShadowToast.getTextOfLatestToast());

        screen.passwordEdit.setText("abc");
        screen.findViewById(R.id.bind_done).performClick();
        assertEquals(screen.getString(R.string.pwd_error), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.bind_pwd_hidden_iv).performClick();
        assertEquals(android.text.method.HideReturnsTransformationMethod.getInstance(), screen.passwordEdit.getTransformationMethod());
    }
}
