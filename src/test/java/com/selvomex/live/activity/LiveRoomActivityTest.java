package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** I13, I17: a viewer follows the anchor; the anchor ends the broadcast from the room and gets its summary. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private ActivityController<LiveRoomActivity> room;

    @After
    public void tearDown() {
        room.destroy();
        MediaControl.getInstance().unInitialize();
    }

    /** Opens the room as LiveAdapter/StartLive do; the anchor is the given user. */
    private void open(String host, String anchor) throws Exception {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        Map<String, Object> live = cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class)
                .putExtra("host", host).putExtra("device_id", "FEED-1").putExtra("user_id", anchor)
                .putExtra("live_id", String.valueOf(live.get("live_id"))).putExtra("chat_group_id", (String) live.get("chat_group_id"))
                .putExtra("play", (String) live.get("play")).putExtra("focus", "0").putExtra("feeds", "0");
        room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
    }

    @Test
    public void viewerFollowsTheAnchor() throws Exception {
        cloud.login("13800000120");
        open("0", "77");
        until(() -> "0".equals(room.get().focusState) && room.get().hostFlag != null);
        room.get().findViewById(R.id.tv_Verified).performClick();
        until(() -> "1".equals(room.get().focusState));
        Map<?, ?> follow = ((List<Map<?, ?>>) cloud.call("getFocusList").get("data")).get(0);
        assertEquals("77", follow.get("user_id"));
        assertEquals("1", follow.get("status"));
    }

    @Test
    public void anchorClosesTheRoomAndSeesTheSummary() throws Exception {
        open("1", cloud.login("13800000116"));

        room.get().livePlayer.findViewById(R.id.iv_close_Screen).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(room.get()).getNextStartedActivity()) != null
                && LiveFinishActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(next[0].getBooleanExtra("IS_lIVE", false));
        assertTrue(room.get().isFinishing());
    }
}
