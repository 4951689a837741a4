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
public class LockMsgNotifyActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void lowBatteryPushOffIsSavedForTheLock() throws Exception {
        cloud.login("13800000161");
        for (String key : new String[]{"open_push", "battery_low_push", "move_push", "offline_push", "fail_push",
                "bell_push", "break_push", "key_push", "indoor_push"}) {
            post("setPushSetting", Map.of("device_id", "LOCK-PUSH", "key", key, "value", key.startsWith("battery") ? "1" : "0"));
        }
        LockMsgNotifyActivity screen = open(LockMsgNotifyActivity.class, "intent_bean", device("LOCK-PUSH", "I9M"));
        EntryView lowPower = screen.findViewById(R.id.ev_low_power);
        until(lowPower::isChecked);
        flip(lowPower);
        until(() -> !lowPower.isChecked());
        assertEquals("0", post("getPushSettings", Map.of("device_id", "LOCK-PUSH")).get("battery_low_push"));
    }
}
