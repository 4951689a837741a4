/*
 * Fills in a temporary lock password on the door-lock screen and submits it, then checks both the
 * screen it starts and what the cloud stored. The user name travels as an extra, and the password
 * saved under list/password must equal the pwd extra that screen received.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class IntelligentDoorLockDetailsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void oneTimePasswordIsSavedAndShown() throws Exception {
        cloud.login("13800000261");
        app.device.model.DeviceBean lock = device("LOCK-WIFI", "L6");
        lock.setCameraName("Front door");
        IntelligentDoorLockDetailsActivity screen = open(IntelligentDoorLockDetailsActivity.class, "intent_string", lock);
        ((android.widget.EditText) screen.findViewById(R.id.et_user_name_input)).setText("Cleaner");
        ((android.widget.EditText) screen.findViewById(R.id.et_pass_input)).setText("246810");
        screen.findViewById(R.id.tv_complete).performClick();
        // A one-slot array lets the polling lambda keep the intent. getNextStartedActivity removes
        // each intent it returns, so calling it again would not give this one back.
        Intent[] shown = new Intent[1];
        until(() -> (shown[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TemporaryPasswordActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals("Cleaner", shown[0].getStringExtra("user"));
        // Reads the first entry of the device's password list from the cloud rule.
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) post("list/password", Map.of("device_id", "LOCK-WIFI")).get("data")).get(0);
        assertEquals(shown[0].getStringExtra("pwd"), saved.get("pass"));
    }
}
