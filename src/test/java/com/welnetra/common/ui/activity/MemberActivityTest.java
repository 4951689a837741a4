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
public class MemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The member row's tap on the family list, and the member screen it opens. */
    private static MemberActivity opened(app.device.model.DeviceBean lock) throws InterruptedException {
        FamilyMemberActivity list = open(FamilyMemberActivity.class, "intent_bean", lock);
        until(() -> list.findViewById(R.id.rl_item_layout) != null);
        list.findViewById(R.id.rl_item_layout).performClick();
        return org.robolectric.Robolectric.buildActivity(MemberActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * A member added and named through the screens shows its name on the member screen, though another lock's user
     * has its number; renamed and its fingerprint named, the list and the member screen read both back.
     */
    @Test
    public void editedNameIsSavedForTheMember() throws Exception {
        cloud.login("13800000301");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-MEM", "I9M");
        addMember(lock, "Dad");
        addMember(Bound.device(cloud, "LOCK-S50", "S50"), "Ann"); // user 1 of another lock
        MemberActivity screen = opened(lock);
        assertEquals("Dad", ((EntryView) screen.findViewById(R.id.ev_nick_name)).getEditText());
        ((EntryView) screen.findViewById(R.id.ev_nick_name)).setEditText("Annie");
        ((android.widget.TextView) screen.findViewById(R.id.et_input_finger_name)).setText("Right thumb");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);

        MemberActivity again = opened(lock);
        assertEquals("Annie", ((EntryView) again.findViewById(R.id.ev_nick_name)).getEditText());
        assertEquals("Right thumb", ((android.widget.TextView) again.findViewById(R.id.et_input_finger_name)).getText().toString());
    }
}
