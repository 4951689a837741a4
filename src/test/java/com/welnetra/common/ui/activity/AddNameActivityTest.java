/*
 * Walks the rename path for a lock user. It goes from the member list of an I10M lock to the
 * add-member screen the list starts for a row, then to the name screen that screen starts for its
 * nickname entry. Each screen is built from the intent its parent started for a result. After
 * saving, the test checks the name handed back in the result intent, the nickname stored in the
 * cloud, and that a member on a second lock is untouched.
 */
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

    /** A member is renamed from its screen (an I10M's: its add screen) in AddName; user 1 of another lock keeps its name. */
    @Test
    public void renamingALockUserSavesTheNewName() throws Exception {
        cloud.login("13800000291");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-NAME", "I10M");
        // The S50 lock's member is added first so both locks have a user 1, which lets the last
        // check prove the rename touched only LOCK-NAME.
        addMember(Bound.device(cloud, "LOCK-S50", "S50"), "Dad");
        addMember(lock, "Ann");
        FamilyMemberActivity list = open(FamilyMemberActivity.class, "intent_bean", lock);
        until(() -> list.findViewById(R.id.rl_item_layout) != null);
        list.findViewById(R.id.rl_item_layout).performClick();
        AddMemberActivity member = org.robolectric.Robolectric.buildActivity(AddMemberActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        member.findViewById(R.id.ev_nick_name).performClick();
        AddNameActivity screen = org.robolectric.Robolectric.buildActivity(AddNameActivity.class, shadowOf(member).getNextStartedActivityForResult().intent).setup().get();
        android.widget.EditText name = screen.findViewById(R.id.et_name);
        // The name screen opens prefilled with the member's current nickname.
        assertEquals("Ann", name.getText().toString());
        name.setText("Annie");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        // The new name goes back to the add-member screen under the intent_string extra, besides
        // being saved in the cloud.
        assertEquals("Annie", shadowOf(screen).getResultIntent().getStringExtra("intent_string"));
        assertEquals("Annie", ((Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-NAME")).get("data")).get(0)).get("nickname"));
        List<?> other = (List<?>) post("list/lock_user", Map.of("device_id", "LOCK-S50")).get("data");
        assertEquals(1, other.size());
        assertEquals("Dad", ((Map<?, ?>) other.get(0)).get("nickname"));
    }
}
