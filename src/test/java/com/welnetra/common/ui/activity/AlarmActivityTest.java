package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** The alarm screen opened from the settings of a bound camera. */
    private String uid;
    private CameraSettingsActivity settings;

    private AlarmActivity openFromSettings(String phone, String camera, String type) throws Exception {
        uid = cloud.login(phone);
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        settings = open(CameraSettingsActivity.class, "intent_bean", Bound.device(cloud, camera, type));
        return reopen();
    }

    private AlarmActivity reopen() throws Exception {
        Screens.forgetTaps();
        settings.findViewById(R.id.camera_settings_notifi_lay).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmActivity.class, next).setup().get();
    }

    /** The plan row of a station camera opens that camera's alarm plans, none until one is made. */
    @Test
    public void thePlanRowOfAStationCameraOpensItsPlans() throws Exception {
        AlarmActivity alarm = openFromSettings("13800001841", "CAM-PLAN", "RA2");
        alarm.findViewById(R.id.alarm_plan_lay).performClick();
        AlarmPlanActivity plans = Robolectric.buildActivity(AlarmPlanActivity.class, shadowOf(alarm).getNextStartedActivity()).setup().get();
        assertEquals("CAM-PLAN", plans.deviceInfo.getCameraId());
        until(() -> plans.planAdapter.getItems().isEmpty() && !plans.findViewById(R.id.plan_list_lin).isShown());
    }

    /** The mode and the notification switch chosen reach the camera and show again on reopening; closed hides the notification row with its switch, and only a station camera has the plan row. */
    @Test
    public void modesAndNotificationAreTheCamerasAndShowOnReopening() throws Exception {
        AlarmActivity alarm = openFromSettings("13800001842", "CAM-MODE", "Q2");
        assertFalse(alarm.findViewById(R.id.alarm_plan_lay).isShown());
        alarm.findViewById(R.id.alarm_close_lay).performClick();
        assertTrue(alarm.findViewById(R.id.close_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.notifi_switch).isShown());
        until(() -> Long.valueOf(1).equals(Screens.sent(cloud, "alarm_mode"))); // the camera has it before the next tap, whose request may otherwise arrive first
        alarm.findViewById(R.id.open_iv).performClick();
        assertTrue(alarm.findViewById(R.id.open_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.close_iv).isSelected());
        assertTrue(alarm.findViewById(R.id.notifi_switch).isShown());
        until(() -> Long.valueOf(2).equals(Screens.sent(cloud, "alarm_mode")));
        alarm.finish();

        AlarmActivity again = reopen();
        until(() -> again.findViewById(R.id.open_iv).isSelected());
        assertFalse(again.findViewById(R.id.close_iv).isSelected());
        again.findViewById(R.id.notifi_switch).performClick();
        until(() -> Long.valueOf(1).equals(Screens.sent(cloud, "alarm_notify")));
        again.finish();

        Switch notify = reopen().findViewById(R.id.notifi_switch);
        until(notify::isChecked);
    }
}
