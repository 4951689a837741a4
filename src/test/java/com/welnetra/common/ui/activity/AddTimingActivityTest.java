package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.sent;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddTimingActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E22: a new "on" timer of the plug is sent to its gateway with the time picked in the dialog. */
    @Test
    public void newOnTimerIsSentToTheGateway() throws Exception {
        cloud.login("13800000128");
        AddTimingActivity screen = Screens.open(AddTimingActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "ACTION_TIMING", 1);
        screen.findViewById(R.id.ev_add_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> timer = sent(cloud, "SET_GATEWAY_TIME_TASK");
        assertEquals("PLUG-1", timer.get("device_id"));
        String picked = ((EntryView) screen.findViewById(R.id.ev_add_time)).getRightText();
        assertEquals(picked + ":00", timer.get("execute_time"));
        assertEquals("1", timer.get("switch_1"));
    }
}
