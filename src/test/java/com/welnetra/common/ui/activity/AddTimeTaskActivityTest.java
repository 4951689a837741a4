package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** F12, F13: a timed task gets its repeat days from AddTime and its action, and is saved. */
@RunWith(RobolectricTestRunner.class)
public class AddTimeTaskActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void savesTheTaskWithTheDaysPickedInAddTime() throws Exception {
        cloud.login("13800000106");
        ActivityController<AddTimeTaskActivity> c = Robolectric.buildActivity(AddTimeTaskActivity.class).setup();
        AddTimeTaskActivity screen = c.get();
        Bundle task = new Bundle();
        task.putString("device_id", "SW-1");
        task.putString("command", "off");
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), AddTimeTaskActivity.class).putExtra("addTask", task));

        screen.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddTimeActivity days = Robolectric.buildActivity(AddTimeActivity.class, pick).setup().get();
        days.findViewById(R.id.ev_repeat).performClick();
        days.findViewById(R.id.cb_sunday).performClick();
        days.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(days).getResultCode());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(days).getResultIntent());

        ((EditText) screen.findViewById(R.id.et_name)).setText("Lights out");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        Map<String, Object> saved = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("timer")).get(0);
        assertEquals("Lights out", saved.get("name"));
        assertEquals("08:00", saved.get("trigger_time"));
        assertEquals("1", saved.get("repeat"));
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", saved.get("time_list"));
    }
}
