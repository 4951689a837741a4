/*
 * Opens LiveRoomActivity on a room started in the CloudRule backend, either as a viewer (host "0")
 * or as the anchor (host "1"). open initialises MediaControl, starts a live as the logged-in user,
 * and builds the room with the extras it reads; tearDown destroys that controller and
 * uninitialises MediaControl, so each test must call open. The tests follow the anchor, send and
 * receive chat through the IM SDK's group conversation, and close the room to reach its summary.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaControl;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** A viewer chats in the room and follows the anchor; the anchor ends the broadcast from the room and gets its summary. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Set in open; each test calls open, so tearDown always finds it set.
     */
    private ActivityController<LiveRoomActivity> room;

    @After
    public void tearDown() {
        room.destroy();
        MediaControl.getInstance().unInitialize();
    }

    /** Opens the room as LiveAdapter/StartLive do; the anchor is the given user. */
    private void open(String host, String anchor) throws Exception {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // startLive runs as the currently logged-in user; its answer supplies the live id, chat
        // group and play address for the extras.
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
        // The anchor id 77 is only passed as the user_id extra; no user logs in with it here.
        open("0", "77");
        until(() -> room.get().fansCount != null && "0".equals(room.get().focusState) && room.get().hostFlag != null); // the anchor's info has come (a late answer would undo the follow)
        room.get().findViewById(R.id.tv_Verified).performClick();
        // The follow is checked both in the room's state and in the backend's focus list, whose
        // first entry must name user 77 with status 1.
        until(() -> "1".equals(room.get().focusState));
        Map<?, ?> follow = ((List<Map<?, ?>>) cloud.call("getFocusList").get("data")).get(0);
        assertEquals("77", follow.get("user_id"));
        assertEquals("1", follow.get("status"));
    }

    /** The chat rows' texts (the system lines left out), as the room's message list shows them. */
    private List<String> chat() {
        RecyclerView list = room.get().msgList;
        list.measure(0, 0);
        // A tall 1000 by 4000 box, so every row is laid out as a child; only laid-out children are
        // walked below.
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() != 2) continue; // not a chat row
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_msg)).getText().toString());
        }
        return texts;
    }

    /** The viewer's entry and message show once each as name and text, as another viewer's message does. */
    @Test
    public void chatShowsEachMessageOnceWithItsSender() throws Exception {
        String me = cloud.login("13800000123");
        // The home screen is built only to sign the user in to IM; the room's chat needs that
        // login.
        Robolectric.buildActivity(LiveBroadcastActivity.class).setup(); // the live home signs the user in to IM
        until(() -> me.equals(TIMManager.getInstance().getLoginUser()));
        open("0", "77");
        // The entry line must show before sending, so the message lands after it.
        until(() -> chat().contains("13800000123(你自己)进入直播间"));
        ((EditText) room.get().findViewById(R.id.et_send_msg)).setText("hello");
        room.get().findViewById(R.id.tv_send_msg).performClick();
        TIMMessage other = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        // Built with the room's own presenter format, so the room reads it as a chat from Bob with
        // the text hi.
        text.setText(room.get().presenter.buildMessage("Bob", "hi", "", "88"));
        other.addElement(text);
        // receive puts the message into the room's group conversation as an incoming one.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, room.get().chatGroupId).receive(other);

        // Exactly three rows, entry, own message and Bob's, show that each appears once.
        until(() -> chat().size() == 3);
        assertEquals(List.of("13800000123(你自己)进入直播间", "13800000123:hello", "Bob:hi"), chat());
    }

    @Test
    public void anchorClosesTheRoomAndSeesTheSummary() throws Exception {
        // login returns the user id, which is passed as the anchor with host "1".
        open("1", cloud.login("13800000116"));

        room.get().livePlayer.findViewById(R.id.iv_close_Screen).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(room.get()).getNextStartedActivity()) != null
                && LiveFinishActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The summary intent is marked as coming from a live, and the room itself finishes.
        assertTrue(next[0].getBooleanExtra("IS_lIVE", false));
        assertTrue(room.get().isFinishing());
    }
}
