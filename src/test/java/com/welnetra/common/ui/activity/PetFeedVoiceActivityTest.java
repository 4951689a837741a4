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

import java.util.Map;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PetFeedVoiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E34: a recorded call voice is chosen as the feeder's voice. */
    @Test
    public void recordedVoiceIsChosen() throws Exception {
        String uid = cloud.login("13800000141");
        cloud.cloud.add(uid, "feed_voice", Map.of("device_id", "FEED-1", "name", "Dinner", "url", "http://127.0.0.1/v1.wav", "selected", 0));
        PetFeedVoiceActivity screen = Screens.open(PetFeedVoiceActivity.class, "intent_bean", Screens.device("FEED-1", "A2"));
        RecyclerView voices = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> screen.voiceAdapter.getData().size() == 2); // "no voice" and the recorded one
        voices.measure(0, 0);
        voices.layout(0, 0, 1080, 1920);
        voices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_is_selected).performClick();

        until(() -> DialogHelper.getInstance().loadingDialog == null);
        assertEquals("http://127.0.0.1/v1.wav", cloud.call("getDeviceParams", "device_id", "FEED-1").get("voice_url"));
    }
}
