package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsania.avlib.basemedia.MediaControl;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.device.util.DialogHelper;
import app.device.util.ThrottleGate;
import app.run.CloudRule;

/** A viewer in another user's live room: cards of other viewers, likes, remote feeding. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewerTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private ActivityController<LiveRoomActivity> room;

    @Before
    public void animateAsAPhone() {
        ShadowView.setUseRealViewAnimations(true); // the feeding finger swings forever: it moves as the view draws
    }

    @After
    public void tearDown() {
        if (room != null) room.destroy();
        MediaControl.getInstance().unInitialize();
        ShadowView.setUseRealViewAnimations(false);
    }

    /** The anchor (a new user) starts a live of FEED-1; returns the anchor's id. */
    private String anchorGoesLive(String phone) throws Exception {
        String anchor = cloud.login(phone);
        cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        return anchor;
    }

    /** The viewer opens the first room of the live tab. */
    private LiveRoomActivity enterFromList(String viewerPhone) throws Exception {
        cloud.login(viewerPhone);
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        Intent intent = LiveRooms.tapFirstRoom(LiveRooms.liveTab(1));
        room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        until(() -> room.get().hostFlag != null && "0".equals(room.get().hostFlag));
        return room.get();
    }

    /** Another viewer's name in the chat opens their card; the viewer follows them and reports them. */
    @Test
    public void otherViewersCardFollowsAndReports() throws Exception {
        String other = cloud.login("13800000320");
        anchorGoesLive("13800000321");
        LiveRoomActivity screen = enterFromList("13800000322");

        // Another viewer's chat message reaches the room.
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("{\"userName\":\"Bo\",\"content\":\"Hi\",\"icon\":\"\",\"userId\":\"" + other + "\"}");
        msg.addElement(text);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, screen.chatGroupId).receive(msg);
        until(() -> other.equals(screen.messages.get(screen.messages.size() - 1).getLabel()));
        screen.msgList.measure(0, 0);
        screen.msgList.layout(0, 0, 1080, 1920);
        ThrottleGate.lastCallTime = 0;
        screen.msgList.findViewHolderForAdapterPosition(screen.messages.size() - 1).itemView.findViewById(R.id.ll_msg).performClick();

        until(() -> screen.userDialog != null && screen.userDialog.isShowing());
        assertEquals("13800000320", ((TextView) screen.userDialog.findViewById(R.id.tv_name)).getText().toString());
        TextView follow = screen.userDialog.findViewById(R.id.tv_focus);
        assertEquals(screen.getString(R.string.attention), follow.getText().toString());
        follow.performClick();
        until(() -> screen.getString(R.string.already_attention).contentEquals(follow.getText()));
        assertEquals("1", ((TextView) screen.userDialog.findViewById(R.id.tv_fans)).getText().toString());

        screen.userDialog.reportView.performClick();
        screen.reportDialog.findViewById(R.id.bt_insult).performClick();
        until(() -> "举报成功，我们将尽快核实，感谢您对我们工作的大力支持".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> report = ((List<Map<?, ?>>) cloud.call("list/complaint").get("data")).get(0);
        assertEquals(other, report.get("live_id"));
        assertEquals(screen.getString(R.string.insult), report.get("content"));
    }

    /** The viewer likes the room: the like counts for its anchor. */
    @Test
    public void likeCountsForTheAnchor() throws Exception {
        String anchor = anchorGoesLive("13800000323");
        LiveRoomActivity screen = enterFromList("13800000324");
        screen.findViewById(R.id.iv_like).performClick();
        assertEquals(1, awaitValue(1, () -> cloud.call("queryUserInfo", "user_id", anchor).get("favour")));
    }

    /** Asks the cloud until it answers the value expected (a tap's request may still be on its way); returns the last answer. */
    private static Object awaitValue(Object expected, Callable<Object> ask) throws Exception {
        Object value = null;
        for (int i = 0; i < 50 && !expected.equals(value); i++) value = ask.call();
        return value;
    }

    private static void feed(LiveRoomActivity screen) {
        ThrottleGate.lastCallTime = 0;
        screen.findViewById(R.id.iv_Pet_feeding).performClick();
    }

    /** The anchor's live-room feeding plan lets the viewer feed the last portion; the feeder records it. */
    @Test
    public void viewerFeedsThePlansLastPortion() throws Exception {
        anchorGoesLive("13800000325");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "1");
        LiveRoomActivity screen = enterFromList("13800000326");
        until(() -> "1".equals(screen.presenter.remainWeight) && screen.fingerIcon.getVisibility() == View.VISIBLE);
        feed(screen);

        until(() -> "0".equals(screen.presenter.remainWeight));
        cloud.login("13800000325");
        List<Map<?, ?>> records = (List<Map<?, ?>>) ((Map<?, ?>) cloud.call("list/eat_record", "device_id", "FEED-1").get("data")).get("data");
        assertEquals(1, records.size());
    }

    /** The anchor switched the first of two plans off: the room offers the second plan's portion. */
    @Test
    public void planSwitchedOffLeavesTheNextOneToFeed() throws Exception {
        anchorGoesLive("13800000352");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "1");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:01", "weight", "1");
        List<Map<?, ?>> plans = (List<Map<?, ?>>) cloud.call("liveFeedList", "device_id", "FEED-1").get("data");
        cloud.call("setInteractiveSwitch", "id", plans.get(0).get("id"), "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "1", "switch", "0");
        LiveRoomActivity screen = enterFromList("13800000353");
        until(() -> "1".equals(screen.presenter.remainWeight) && screen.fingerIcon.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(plans.get(1).get("id")), screen.presenter.feedId);
    }

    /** Another viewer took the last portion first: the cloud refuses (4524), and the room says so and ends the feeding. */
    @Test
    public void portionTakenMeanwhileEndsTheFeeding() throws Exception {
        anchorGoesLive("13800000327");
        cloud.call("addFeedPlan", "pet_id", "FEED-1", "trigger_time", "00:00", "weight", "1");
        LiveRoomActivity screen = enterFromList("13800000328");
        until(() -> "1".equals(screen.presenter.remainWeight));
        Map<?, ?> slot = ((List<Map<?, ?>>) cloud.call("liveFeedList", "device_id", "FEED-1").get("data")).get(0);
        cloud.call("liveFeed", "feed_id", String.valueOf(slot.get("id")));
        feed(screen);

        until(() -> DialogHelper.getInstance().dialog instanceof AlertDialog && ((AlertDialog) DialogHelper.getInstance().dialog).isShowing());
        assertEquals(View.GONE, screen.fingerIcon.getVisibility());
    }
}
