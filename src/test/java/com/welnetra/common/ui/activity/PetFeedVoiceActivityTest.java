/*
 * Records a voice for a feeder through the AddPetFeedVoiceActivityTest helpers, selects it in
 * PetFeedVoiceActivity's list and then deletes it, checking each step against the fake cloud that
 * CloudRule provides. Adapter and dialog changes happen asynchronously, so each step polls with
 * until before asserting. The RecyclerView is measured and laid out by hand so its view holders
 * exist. Each result is then compared with what the cloud reports for FEED-1.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PetFeedVoiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A call voice recorded for the feeder (AddPetFeedVoice) is chosen as its voice; long-pressed, it asks about deleting and is deleted. */
    @Test
    public void recordedVoiceIsChosenAndDeleted() throws Exception {
        cloud.login("13800000141");
        // Called before the screen opens, so that recordVoice can record on it afterwards.
        AddPetFeedVoiceActivityTest.allowRecording();
        PetFeedVoiceActivity screen = Screens.open(PetFeedVoiceActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
        AddPetFeedVoiceActivityTest.recordVoice(screen, "Walk");
        RecyclerView voices = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        until(() -> screen.voiceAdapter.getData().size() == 2); // "no voice" and the one recorded
        // Robolectric lays out nothing by itself, so findViewHolderForAdapterPosition would find
        // no holder. Measuring and laying out on a 1080 by 1920 area creates the holders for the
        // visible rows.
        voices.measure(0, 0);
        voices.layout(0, 0, 1080, 1920);
        // Position 1 is the recorded voice, since position 0 is the no-voice row.
        voices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_is_selected).performClick();

        // The loading dialog going back to null marks the end of the select request, so the cloud
        // is only asked after it.
        until(() -> DialogHelper.getInstance().loadingDialog == null);
        // The selected row's url must now be the voice_url stored among the feeder's device
        // parameters.
        assertEquals(screen.voiceAdapter.getData().get(1).get("url"), cloud.call("getDeviceParams", "device_id", "FEED-1").get("voice_url"));

        voices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该语音吗？", shadowOf(confirm).getMessage().toString()); // delete this voice?
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, only the no-voice row is left, and the cloud's voice list for the
        // feeder must be empty too.
        until(() -> screen.voiceAdapter.getData().size() == 1);
        assertEquals(List.of(), cloud.call("list/feed_voice", "device_id", "FEED-1").get("data"));
    }
}
