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
public class AddGoHomePlanActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void editedPlanKeepsItsIdAndGetsTheNewDays() throws Exception {
        cloud.login("13800000331");
        post("addGoHomePlan", Map.of("device_id", "LOCK-HOME", "user_id", "7", "nickname", "Ann", "begin", "08:00", "end", "09:00", "cycle", "[1]"));
        Map<?, ?> plan = (Map<?, ?>) ((List<?>) post("list/go_home_plan", Map.of()).get("data")).get(0);
        AddGoHomePlanActivity screen = open(AddGoHomePlanActivity.class, "intent_bean", device("LOCK-HOME", "I9M"),
                "ITEM", new java.util.HashMap<>(plan));
        screen.findViewById(R.id.cb_friday).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        List<?> plans = (List<?>) post("list/go_home_plan", Map.of()).get("data");
        assertEquals(1, plans.size());
        assertEquals("[\"1\",\"5\"]", ((Map<?, ?>) plans.get(0)).get("repeat_days"));
    }
}
