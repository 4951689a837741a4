package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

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

    private AlarmActivity openFromSettings(String phone, String camera, String type) throws Exception {
        uid = cloud.login(phone);
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, "intent_bean", Bound.device(cloud, camera, type));
        Screens.forgetTaps();
        settings.findViewById(R.id.camera_settings_notifi_lay).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmActivity.class, next).setup().get();
    }

    /** C36: the plan row of a station camera opens its alarm plans, listed from the cloud with their times and days. */
    @Test
    public void alarmPlansOfAStationCameraAreListed() throws Exception {
        AlarmActivity alarm = openFromSettings("13800001841", "CAM-PLAN", "RA2");
        cloud.cloud.add(uid, "alarm_plan", Map.of("device_id", "CAM-PLAN", "start_time", "510", "end_time", "1080", "weekdays", "1,3"));
        alarm.findViewById(R.id.alarm_plan_lay).performClick();
        AlarmPlanActivity plans = Robolectric.buildActivity(AlarmPlanActivity.class, shadowOf(alarm).getNextStartedActivity()).setup().get();
        until(() -> plans.planAdapter.getItems().size() == 1);
        TextView time = plans.planRecycleView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plan_time);
        assertEquals("08:30-18:00", time.getText().toString());
        String[] days = plans.getResources().getStringArray(R.array.alarm_plan);
        assertEquals(days[1] + days[3], ((TextView) plans.planRecycleView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plan_week)).getText().toString());
        assertTrue(plans.findViewById(R.id.plan_list_lin).isShown());
    }

    /** C36: choosing a mode marks it; closed hides the notification row, and only a station camera has the plan row. */
    @Test
    public void modesMarkTheirRowAndOtherCamerasHaveNoPlans() throws Exception {
        AlarmActivity alarm = openFromSettings("13800001842", "CAM-MODE", "Q2");
        assertFalse(alarm.findViewById(R.id.alarm_plan_lay).isShown());
        alarm.findViewById(R.id.alarm_close_lay).performClick();
        assertTrue(alarm.findViewById(R.id.close_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.notifi_lay).isShown());
        alarm.findViewById(R.id.open_iv).performClick();
        assertTrue(alarm.findViewById(R.id.open_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.close_iv).isSelected());
        assertTrue(alarm.findViewById(R.id.notifi_lay).isShown());
    }
}
