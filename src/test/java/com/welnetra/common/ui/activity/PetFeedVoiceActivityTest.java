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


import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PetFeedVoiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E34: of two call voices recorded for the feeder (AddPetFeedVoice's call), the second is chosen as its voice. */
    @Test
    public void recordedVoiceIsChosen() throws Exception {
        cloud.login("13800000141");
        cloud.call("addFeedVoice", "device_id", "FEED-1", "name", "Dinner", "time", "00:06", "audio_url", "http://127.0.0.1/v1.wav");
        cloud.call("addFeedVoice", "device_id", "FEED-1", "name", "Walk", "time", "00:04", "audio_url", "http://127.0.0.1/v2.wav");
        PetFeedVoiceActivity screen = Screens.open(PetFeedVoiceActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
        RecyclerView voices = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> screen.voiceAdapter.getData().size() == 3); // "no voice" and the two recorded
        voices.measure(0, 0);
        voices.layout(0, 0, 1080, 1920);
        voices.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_is_selected).performClick();

        until(() -> DialogHelper.getInstance().loadingDialog == null);
        assertEquals("http://127.0.0.1/v2.wav", cloud.call("getDeviceParams", "device_id", "FEED-1").get("voice_url"));
    }
}
