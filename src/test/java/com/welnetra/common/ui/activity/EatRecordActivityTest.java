package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.frame.core.util.DateUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class EatRecordActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E37: a portion fed from the live room is in the feeder's records, under today's date. */
    @Test
    public void portionFedIsRecorded() throws Exception {
        cloud.login("13800000336");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "2"); // the live room's feeding plan
        Map<?, ?> slot = ((List<Map<?, ?>>) cloud.call("liveFeedList", "device_id", "FEED-1").get("data")).get(0);
        cloud.call("liveFeed", "feed_id", String.valueOf(slot.get("id"))); // a viewer feeds

        EatRecordActivity screen = Screens.open(EatRecordActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
        until(() -> screen.recordAdapter.getItems().size() == 2);
        RecyclerView list = screen.listView.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View header = list.findViewHolderForAdapterPosition(0).itemView, record = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"), ((TextView) header.findViewById(R.id.tv_head)).getText().toString());
        assertEquals("1" + screen.getString(R.string.num_unit), ((TextView) record.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals(screen.getString(R.string.stand_food), ((TextView) record.findViewById(R.id.tv_type)).getText().toString());
    }
}
