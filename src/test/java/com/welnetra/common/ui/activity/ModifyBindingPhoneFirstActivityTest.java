/*
 * Walks the phone-change flow. From the personal centre, a code sent to the old phone opens the
 * second step, where a code sent to the new phone completes the change. The test then checks the
 * mobile stored in preferences. It also asks the cloud for a fresh session to confirm the account
 * itself moved.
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

import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

/** The old phone's code unlocks the change; the new phone's code moves the account to it. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBindingPhoneFirstActivityTest {
    static final String OLD = "13800000020", NEW = "13900000020";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void accountMovesToTheNewPhone() throws Exception {
        cloud.login(OLD);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_modify_binding_phone));
        ModifyBindingPhoneFirstActivity first = Robolectric.buildActivity(ModifyBindingPhoneFirstActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        first.findViewById(R.id.tv_send_code).performClick();
        // The code exists on the cloud only after the send request is handled, so it is read after
        // this wait.
        until(() -> cloud.cloud.smsCode(OLD) != null);
        first.codeEdit.setText(cloud.cloud.smsCode(OLD));
        first.findViewById(R.id.tv_next).performClick();

        ModifyBindingPhoneSecondActivity second = Robolectric.buildActivity(ModifyBindingPhoneSecondActivity.class,
                LoginActivityTest.next(first)).setup().get();
        second.newPhoneEdit.setText(NEW);
        second.findViewById(R.id.tv_send_new_code).performClick();
        until(() -> cloud.cloud.smsCode(NEW) != null);
        second.codeEdit.setText(cloud.cloud.smsCode(NEW));
        second.findViewById(R.id.tv_accomplish).performClick();

        // The second screen finishes once the change is done, so preferences and the cloud are
        // checked only after that.
        until(second::isFinishing);
        assertEquals(NEW, ProjectContext.preferences.getString("mobile"));
        List<ApiResponse> session = new ArrayList<>();
        // refreshSession asks the cloud for the logged-in account. Its mobile shows that the cloud
        // side moved, not just local preferences.
        ApiClient2.getInstance().refreshSession("test", session::add);
        until(() -> session.size() == 1);
        assertEquals(NEW, session.get(0).getResultMap().get("mobile"));
    }
}
