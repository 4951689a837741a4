/*
 * Tests the event message screen's cloud snapshot tab. A photo is stored on the cloud for a camera
 * and the right-hand tab is chosen. Once the photo fragment's adapter holds a day heading and the
 * photo, clicking the photo row must start the photo viewer with that photo's data.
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
public class EventMessageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Searches the view tree depth-first and returns the first RecyclerView found, or null when
     * there is none.
     */
    private static androidx.recyclerview.widget.RecyclerView recycler(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = recycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void cloudSnapshotsAreListedByDayAndOpenFullSize() throws Exception {
        cloud.login("13800000341");
        forgetTaps();
        post("addPhoto", Map.of("device_id", "CAM-SNAP", "create_time", "2026-12-16 08:00:00", "url", "http://media.example/a.jpg"));
        EventMessageActivity screen = open(EventMessageActivity.class, "intent_bean", device("CAM-SNAP", "Q2"));
        screen.findViewById(R.id.fragment_rb_right).performClick();
        // Two items for one photo: the day heading and the photo itself.
        until(() -> app.home.fragment.PhotoFragment.getAdapter(screen.eventFragment) != null
                && app.home.fragment.PhotoFragment.getAdapter(screen.eventFragment).getData().size() == 2);
        // Advancing the main looper by a second runs main-thread work posted within that time, so
        // the row's view holder can appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        androidx.recyclerview.widget.RecyclerView list = recycler(screen.eventFragment.getView());
        until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_view).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        // The extra is a serializable map whose url must be the one stored on the cloud.
        assertEquals("http://media.example/a.jpg", ((Map<?, ?>) next.getSerializableExtra("ITEM_DATA")).get("url"));
    }
}
