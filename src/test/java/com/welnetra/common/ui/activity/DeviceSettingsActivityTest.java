package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.device.api.ApiClient2;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A door sensor's settings show its push row and none of the family and timing rows it has no use for; turning push on is saved as its state_push setting. */
    @Test
    public void sensorPushIsTurnedOn() throws Exception {
        cloud.login("13800000110");
        DeviceSettingsActivity screen = Screens.open(DeviceSettingsActivity.class, "intent_bean", child("DOOR-1", DeviceModel.GMC));
        EntryView push = screen.findViewById(R.id.camera_open_setting_lay);
        assertEquals(View.VISIBLE, push.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.camera_settings_family_lay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.et_timing).getVisibility());
        Screens.flip(push);

        until(push::isChecked);
        assertEquals("1", cloud.call("queryDeviceSettings", "device_id", "DOOR-1").get("state_push"));
    }

    /** A gateway child's offline help opens the child help page of its type. */
    @Test
    public void offlineHelpOpensTheChildHelpPage() throws Exception {
        cloud.login("13800000147");
        DeviceSettingsActivity screen = Screens.open(DeviceSettingsActivity.class, "intent_bean", child("DOOR-1", DeviceModel.GMC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // time since boot, past ClickGuard
        screen.findViewById(R.id.et_offline_help).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiClient2.getInstance().helpUrlPrefixChild + "G-MC", next.getStringExtra("intent_string"));
    }
}
