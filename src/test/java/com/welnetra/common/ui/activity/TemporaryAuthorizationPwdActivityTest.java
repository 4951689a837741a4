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
public class TemporaryAuthorizationPwdActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private TemporaryAuthorizationPwdActivity listed(String phone) throws Exception {
        cloud.login(phone);
        post("addPassword", Map.of("device_id", "LOCK-AUTH", "password", "1234567890", "date", "2026-12-17", "time", "10:00-10:10"));
        TemporaryAuthorizationPwdActivity screen = open(TemporaryAuthorizationPwdActivity.class, "intent_bean", "LOCK-AUTH");
        until(() -> screen.findViewById(R.id.tv_copy_content) != null);
        return screen;
    }

    @Test
    public void copyingAPasswordPutsItOnTheClipboard() throws Exception {
        TemporaryAuthorizationPwdActivity screen = listed("13800000231");
        screen.findViewById(R.id.tv_copy_content).performClick();
        String copied = screen.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("1234567890"));
        assertTrue(copied.contains("2026-12-17"));
    }

    @Test
    public void longPressDeletesThePassword() throws Exception {
        TemporaryAuthorizationPwdActivity screen = listed("13800000232");
        screen.findViewById(R.id.rl_device).performLongClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> {
            try {
                return ((List<?>) post("list/password", Map.of()).get("data")).isEmpty();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }
}
