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
public class AddNameActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void renamingALockUserSavesTheNewName() throws Exception {
        cloud.login("13800000291");
        post("addLockUser", Map.of("device_id", "LOCK-NAME", "user_num", "3", "name", "Ann"));
        AddNameActivity screen = open(AddNameActivity.class, "ACTION_TYPE", 4, "intent_bean", device("LOCK-NAME", "I10M"),
                "user_id", "3", "nickname", "Ann");
        ((android.widget.EditText) screen.findViewById(R.id.et_name)).setText("Annie");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        assertEquals("Annie", shadowOf(screen).getResultIntent().getStringExtra("intent_string"));
        Map<?, ?> user = (Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-NAME")).get("data")).get(0);
        assertEquals("Annie", user.get("name"));
    }
}
