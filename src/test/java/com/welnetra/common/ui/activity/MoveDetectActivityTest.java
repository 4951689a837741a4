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
public class MoveDetectActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void pickingStayNotifySavesModeTwoAndReturnsIt() throws Exception {
        cloud.login("13800000107");
        MoveDetectActivity screen = open(MoveDetectActivity.class, "intent_bean", device("BELL-4", "B1"), "PRI_PUSH", 1);
        screen.findViewById(R.id.tv_stay_notify).performClick();
        until(() -> screen.selectedMode == 2);
        List<?> saved = (List<?>) post("list/detect_mode", Map.of("device_id", "BELL-4")).get("data");
        assertEquals("2", ((Map<?, ?>) saved.get(0)).get("value"));

        screen.onBackPressed();
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("MOVE_SELECTED", -1));
    }
}
