/*
 * Drives identity verification across four screens against the CloudRule's test cloud. The
 * verification screen's start button leads to mobile binding, where the SMS code the test cloud
 * issued is read back and entered. Binding passes the phone number to the personal-information
 * screen, whose next button carries name, ID number and phone to the paperwork upload screen. Each
 * screen is built from the intent its predecessor started, so the steps must run in this order.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BindingMobileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

/** Verification confirms the phone by SMS code, then takes the name and ID number to the photo upload. */
@RunWith(RobolectricTestRunner.class)
public class VerifiedActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void phoneCodeThenNameAndIdLeadToThePhotoUpload() throws Exception {
        // The number logged in here is the one bound below, so the code the cloud records for it
        // is the code the test enters.
        cloud.login("13800000113");
        VerifiedActivity verified = Robolectric.buildActivity(VerifiedActivity.class).setup().get();
        verified.findViewById(R.id.start_Verified).performClick();
        Intent toBind = shadowOf(verified).getNextStartedActivity();
        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, toBind).setup().get();
        ((EditText) bind.findViewById(R.id.bing_phone_edt)).setText("13800000113");
        bind.findViewById(R.id.bind_send_code_tv).performClick();
        // Waits for two asynchronous results: the test cloud having issued a code for this number,
        // and the binding screen having set existFlag from its reply. The code is entered only
        // once both are in.
        until(() -> cloud.cloud.smsCode("13800000113") != null && bind.existFlag != null);
        ((EditText) bind.findViewById(R.id.code_edt)).setText(cloud.cloud.smsCode("13800000113"));
        bind.findViewById(R.id.bind_done).performClick();

        Intent[] toInfo = new Intent[1];
        // The one-element array lets the lambda both poll for the started intent and keep it,
        // since a lambda cannot assign a local variable.
        until(() -> (toInfo[0] = shadowOf(bind).getNextStartedActivity()) != null);
        // Binding passes the bound number on under "intent_string".
        assertEquals("13800000113", toInfo[0].getStringExtra("intent_string"));
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class, toInfo[0]).setup().get();
        ((EditText) info.findViewById(R.id.user_name)).setText("Li Lei");
        ((EditText) info.findViewById(R.id.user_phone)).setText("11010519491231002X");
        info.findViewById(R.id.tv_next).performClick();

        // Unlike binding, the next button starts its screen at once, so no wait is needed here.
        Intent toUpload = shadowOf(info).getNextStartedActivity();
        assertEquals(UploadPaperworkActivity.class.getName(), toUpload.getComponent().getClassName());
        assertEquals("Li Lei", toUpload.getStringExtra("REAL_NAME"));
        assertEquals("11010519491231002X", toUpload.getStringExtra("IDENTITY_CARD"));
        assertEquals("13800000113", toUpload.getStringExtra("PHONE"));
    }
}
