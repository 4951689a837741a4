/*
 * Drives the lock record screen through its two tabs against the test cloud. The first tab lists a
 * lock's unlock records grouped by day, narrows them to one picked date, and then polls the lock's
 * status. The second tab lists lock events. Tapping a video event of a lock with no cloud service
 * bought opens a browser page.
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
public class LockRecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A member's unlocks the lock reports are listed under the day picked, with the member's name, while the lock is polled. */
    @Test
    public void unlockRecordsOfThePickedDayAreListedWhileTheLockIsPolled() throws Exception {
        cloud.login("13800000271");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-REC", "I9M");
        addMember(lock, "Dad");
        // Each unlock is reported for user "1", the member just added, so the listed rows can
        // carry that member's nickname.
        cloud.cloud.unlock("LOCK-REC", "1", 1, "2026-12-16 08:30:00"); // the lock reports two unlocks on two days
        cloud.cloud.unlock("LOCK-REC", "1", 2, "2026-12-15 20:00:00");
        LockRecordActivity screen = open(LockRecordActivity.class, "intent_bean", lock);
        // Two records on two days make four adapter rows, a day row and its record each. After the
        // pick only the 16th's pair remains, so index 1 below is the record itself.
        until(() -> screen.firstFragment.adapter != null && screen.firstFragment.adapter.getData().size() == 4); // each under its day
        screen.firstFragment.onDateSelected("2026", "12", "16"); // the date picker's choice
        until(() -> screen.firstFragment.adapter.getData().size() == 2);
        assertEquals("2026-12-16 08:30:00", ((Map<?, ?>) screen.firstFragment.adapter.getData().get(1)).get("create_time"));
        assertEquals("Dad", ((Map<?, ?>) screen.firstFragment.adapter.getData().get(1)).get("nickname"));
        // Advancing the main looper six seconds lets the screen's status poll fire. The request it
        // sends is then read back from the cloud, and it asks for device_status alone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        until(() -> sent(cloud, "keys") != null);
        assertEquals(List.of("device_status"), sent(cloud, "keys"));
    }

    @Test
    public void aVideoEventOfALockWithoutTheCloudServiceOpensItsPage() throws Exception {
        cloud.login("13800000272");
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-MSG", "S50");
        cloud.cloud.lockEvent("LOCK-MSG", 8, "Someone at the door", "2026-12-16 08:30:00", new byte[]{0, 0, 0, 24}); // the lock's video event
        LockRecordActivity screen = open(LockRecordActivity.class, "intent_bean", lock);
        screen.rightRadio.performClick();
        // The lock's one event yields two list items; the child at index 1 is the one tapped
        // below.
        until(() -> screen.secondFragment.adapter != null && screen.secondFragment.adapter.getItems().size() == 2);
        androidx.recyclerview.widget.RecyclerView list = screen.secondFragment.recyclerView.getRecyclerView();
        // The window isn't laid out here, so the RecyclerView is measured and laid out by hand.
        // Otherwise it has no child views to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        until(() -> screen.alarmStatus != null); // the lock's cloud alarm service asked
        list.getChildAt(1).findViewById(R.id.tv_msg).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName()); // no service bought: its page
        // The page address is the client's browserPrefix followed by "0".
        assertEquals(ApiClient2.getInstance().browserPrefix + "0", next.getStringExtra("intent_string"));
    }
}
