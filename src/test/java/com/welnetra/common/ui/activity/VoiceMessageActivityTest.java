/*
 * Seeds one voice message for a camera at the cloud, opens VoiceMessageActivity for that camera
 * and flips the row's switch, then polls the cloud until the stored status changes. The list loads
 * asynchronously, so the test waits for exactly one row before touching it.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The camera's text message is listed and its switch turns it on at the cloud. */
    @Test
    public void listedMessageIsSwitchedOn() throws Exception {
        cloud.login("13800000125");
        // Status "0" starts the message switched off, so a later "1" can only come from the click.
        cloud.call("addVoiceMessage", "device_id", "CAM-1", "title", "Dinner", "msg_type", "0", "status", "0");
        VoiceMessageActivity screen = Screens.open(VoiceMessageActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        RecyclerView messages = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        messages.measure(0, 0);
        // Measuring and laying out the list makes it bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        messages.layout(0, 0, 1080, 1920);
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_open).performClick();

        Map<String, Object> row = null;
        // Polls at most 50 times and stops as soon as the status reads "1"; String.valueOf makes a
        // number and a string compare alike.
        for (int i = 0; i < 50 && (row == null || !"1".equals(String.valueOf(row.get("status")))); i++) {
            row = ((List<Map<String, Object>>) cloud.call("list/voice_message").get("data")).get(0);
        }
        assertEquals("1", String.valueOf(row.get("status")));
    }
}
