/*
 * Tests adding a user on a lock from the add-member screen. A second lock that already holds a
 * member called Dad is set up first, so the test can confirm that work on the new lock leaves it
 * alone. The test waits for the lock to assign user number 1, then checks the command sent and the
 * unlock-method list. It then picks and crops a photo and polls the cloud until the new user's
 * profile holds the screen's avatar URL.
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
public class AddMemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * A new user is numbered by the lock, its unlock methods are listed under their headings, and the photo picked is
     * its avatar, its name left as it was; user 1 of another lock stays that lock's.
     */
    @Test
    public void newUserIsAddedOnTheLockAndShowsItsNumber() throws Exception {
        cloud.login("13800000351");
        // Started before the screen opens, since the avatar check below waits for the photo's
        // uploaded URL to reach the cloud.
        startUploader();
        addMember(Bound.device(cloud, "LOCK-S50", "S50"), "Dad");
        AddMemberActivity screen = open(AddMemberActivity.class, "intent_bean", Bound.device(cloud, "LOCK-ADD", "I10M"), "ACTION_TYPE", 1);
        EntryView number = screen.findViewById(R.id.ev_user_id);
        // The number field fills in only after the SET_LOCK_USER_ADD command has gone out, so it
        // is polled rather than read once.
        until(() -> "1".equals(number.getRightText()));
        assertEquals("SET_LOCK_USER_ADD", lastCommand(cloud).get("cmd"));
        // Waits until the list shows the member adapter with all three unlock methods before the
        // first one, fingerprint, is checked by its localized name.
        until(() -> screen.recycleView.getRecyclerView().getAdapter() == screen.memberAdapter && screen.memberAdapter.getData().size() == 3);
        assertEquals(screen.getString(R.string.fingerprint), screen.memberAdapter.getData().get(0).get("name"));

        screen.findViewById(R.id.camera_setting).performClick();
        screen.photoDialog.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/9")));
        crop(screen);
        until(() -> {
            try {
                // post can throw InterruptedException, which a lambda passed to until cannot
                // throw, so it is rethrown as a test failure.
                return screen.avatarUrl != null && screen.avatarUrl.equals(((Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-ADD")).get("data")).get(0)).get("profile"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Setting the avatar must not touch the nickname, so the new user's nickname stays null.
        assertNull(((Map<?, ?>) ((List<?>) post("list/lock_user", Map.of("device_id", "LOCK-ADD")).get("data")).get(0)).get("nickname"));
        List<?> other = (List<?>) post("list/lock_user", Map.of("device_id", "LOCK-S50")).get("data");
        // Exactly one user on the other lock, still called Dad, shows that its user 1 was not
        // overwritten by the new lock's user 1.
        assertEquals(1, other.size());
        assertEquals("Dad", ((Map<?, ?>) other.get(0)).get("nickname"));
    }
}
