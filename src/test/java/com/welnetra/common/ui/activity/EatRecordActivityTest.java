/*
 * Tests the feeder's eat record list. Records come from a feeding plan plus live feeds triggered
 * on the cloud, and the screen's adapter then holds a day header ahead of them. The paging test
 * swaps the default ProxySelector so record list calls fail while a flag is set. It drags the list
 * to ask for the next page and checks that page arrives on a later drag once calls go through
 * again.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.frame.core.util.DateUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class EatRecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A portion fed from the live room is in the feeder's records, under today's date. */
    @Test
    public void portionFedIsRecorded() throws Exception {
        cloud.login("13800000336");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "2"); // the live room's feeding plan
        Map<?, ?> slot = ((List<Map<?, ?>>) cloud.call("liveFeedList", "device_id", "FEED-1").get("data")).get(0);
        cloud.call("liveFeed", "feed_id", String.valueOf(slot.get("id"))); // a viewer feeds

        EatRecordActivity screen = Screens.open(EatRecordActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
        // Two items means the day header at position 0 and the single record at position 1.
        until(() -> screen.recordAdapter.getItems().size() == 2);
        RecyclerView list = screen.listView.recyclerView;
        // The list gets child views only after it is measured and laid out, here at 1080×1920.
        // Without that, findViewHolderForAdapterPosition would return null for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View header = list.findViewHolderForAdapterPosition(0).itemView, record = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"), ((TextView) header.findViewById(R.id.tv_head)).getText().toString());
        // One live feed shows as a count of 1 followed by the num_unit string.
        assertEquals("1" + screen.getString(R.string.num_unit), ((TextView) record.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals(screen.getString(R.string.stand_food), ((TextView) record.findViewById(R.id.tv_type)).getText().toString());
    }

    /** The second page of records, lost once on the network, comes with the next scroll. */
    @Test
    public void pageLostOnTheNetworkComesWithTheNextScroll() throws Exception {
        cloud.login("13800000354");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "11");
        Map<?, ?> slot = ((List<Map<?, ?>>) cloud.call("liveFeedList", "device_id", "FEED-1").get("data")).get(0);
        // Eleven feeds fill the first page of ten and leave one for the second, so the list waits
        // for 11 items (header plus ten) and then 12.
        for (int i = 0; i < 11; i++) cloud.call("liveFeed", "feed_id", String.valueOf(slot.get("id"))); // a page and one more

        AtomicBoolean offline = new AtomicBoolean(), lost = new AtomicBoolean();
        ProxySelector direct = ProxySelector.getDefault();
        // A client that asks the default selector for proxies gets an IOException for
        // list/eat_record calls while offline is set. Every other URI goes through the saved
        // selector.
        ProxySelector.setDefault(new ProxySelector() { // the network drops the records' calls while offline
            @Override
            public List<Proxy> select(URI uri) {
                if (offline.get() && uri.getPath().endsWith("/list/eat_record")) {
                    lost.set(true);
                    throw new UncheckedIOException(new IOException("offline"));
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            EatRecordActivity screen = Screens.open(EatRecordActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
            until(() -> screen.recordAdapter.getItems().size() == 11); // today's header and the first ten
            RecyclerView list = screen.listView.recyclerView;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            offline.set(true);
            drag(list);
            // lost proves the failed request was made. getCanLoad being true again means the list
            // will accept another load on the next scroll.
            until(() -> lost.get() && screen.listView.recyclerView.getCanLoad());
            offline.set(false);
            drag(list);
            // Twelve items means the header, the first ten records and the eleventh from the
            // second page.
            until(() -> screen.recordAdapter.getItems().size() == 12);
        } finally {
            // The default selector is process-wide, so it is restored even when the test fails.
            ProxySelector.setDefault(direct);
        }
    }

    /** A finger drawn up the list, as at its end. */
    private static void drag(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four events 100 ms apart at x 540: down at y 1500, moves to 1200 and 900, then up at
            // 600. That is an upward swipe of 900 pixels within the laid-out height.
            MotionEvent e = MotionEvent.obtain(down, down + i * 100, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 540, 1500 - i * 300, 0);
            list.dispatchTouchEvent(e);
            // MotionEvent objects come from a pool, so each is returned after dispatch.
            e.recycle();
        }
    }
}
