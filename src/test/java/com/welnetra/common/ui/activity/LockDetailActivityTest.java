/*
 * Pairs a lock under an I9P gateway, binds the gateway, and checks that LockDetailActivity finds
 * the lock's reported state. The pairing screen is polled until it starts the next activity, which
 * is the sign that the lock was added. Only then is the gateway bound and the lock's status and
 * battery reported, so both exist before the detail screen opens with the gateway's bean.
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
public class LockDetailActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void overviewFindsTheLockUnderTheGatewayAndShowsItsState() throws Exception {
        cloud.login("13800000251");
        cloud.cloud.pairing("I9P-1", "LOCK-C1", "LOCK"); // the lock's pairing button pressed: the I9P's gateway finds it
        // The pairing screen is opened with the gateway's id and type as extras.
        DeviceNetCfgActivity pairing = open(DeviceNetCfgActivity.class, "intent_string", "I9P-1", "device_type_str", "I9P");
        until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the countdown polls every 5 s
            return shadowOf(pairing).getNextStartedActivity() != null; // added: on to binding
        });
        // The bean is for the gateway I9P-1, not the lock, so the detail screen must reach LOCK-C1
        // through it.
        app.device.model.DeviceBean lock = Bound.device(cloud, "I9P-1", "I9P");
        cloud.cloud.report("LOCK-C1", Map.of("device_status", "1", "lock_elec_value", "80")); // the lock's own state
        LockDetailActivity screen = open(LockDetailActivity.class, "intent_bean", lock);
        android.widget.TextView online = screen.findViewById(R.id.tv_online);
        android.widget.TextView days = screen.findViewById(R.id.tv_security_sum);
        // Both conditions must hold together, because the online text and the day count can arrive
        // separately.
        until(() -> screen.getString(R.string.online).contentEquals(online.getText()) && days.length() > 0);
        assertEquals(screen.getString(R.string.security_guard_sum_day, "1"), days.getText().toString()); // bound today: the first day
        assertTrue(screen.findViewById(R.id.tv_family_mem).isEnabled());
        // The battery level reported by the cloud ends up in shared preferences under the same
        // key.
        assertEquals("80", com.dzs.projectframe.base.ProjectContext.preferences.getString("lock_elec_value"));
    }
}
