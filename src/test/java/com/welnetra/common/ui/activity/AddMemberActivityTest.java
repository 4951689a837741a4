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
public class AddMemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void newUserIsAddedOnTheLockAndShowsItsNumber() throws Exception {
        cloud.login("13800000351");
        AddMemberActivity screen = open(AddMemberActivity.class, "intent_bean", device("LOCK-ADD", "I10M"), "ACTION_TYPE", 1);
        EntryView number = screen.findViewById(R.id.ev_user_id);
        until(() -> "1".equals(number.getRightText()));
        Map<?, ?> sent = lastCommand(cloud);
        assertEquals("SET_LOCK_USER_ADD", sent.get("cmd"));
        assertEquals("1", sent.get("user_type"));
    }
}
