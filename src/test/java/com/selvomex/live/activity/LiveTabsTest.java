package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.fragment.AttentionFragment;
import app.fragment.LiveFragment;
import app.run.CloudRule;

/** The two tabs of the live home: the rooms live now, and the followed anchors' rooms or recommendations. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabsTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The room another user has started is listed on the live tab and opens as a viewer's room. */
    @Test
    public void liveRoomIsListedAndOpens() throws Exception {
        String anchor = cloud.login("13800000310");
        Map<String, Object> live = cloud.call("startLive", "cover", "http://127.0.0.1/c.jpg", "title", "Lunch", "device_id", "FEED-1");
        cloud.login("13800000311");
        Intent room = LiveRooms.tapFirstRoom(LiveRooms.liveTab(1));
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(anchor, room.getStringExtra("user_id"));
        assertEquals("0", room.getStringExtra("host"));
        assertEquals(String.valueOf(live.get("live_id")), room.getStringExtra("live_id"));
        assertEquals(live.get("chat_group_id"), room.getStringExtra("chat_group_id"));
        assertEquals("FEED-1", room.getStringExtra("device_id"));
    }

    /** A room whose anchor has ended it is no longer listed: the tab says there is nothing, and so do the recommendations of the tab of follows. */
    @Test
    public void endedRoomIsNotListed() throws Exception {
        cloud.login("13800000312");
        cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        cloud.call("stopLive", "live_id", "FEED-1");
        LiveFragment tab = LiveRooms.liveTab(0);
        TextView empty = tab.getView().findViewById(R.id.ll_no_data);
        until(() -> empty.isShown());
        assertEquals("暂无数据", empty.getText().toString());
        AttentionFragment follows = ((LiveBroadcastActivity) tab.getActivity()).firstFragment;
        until(() -> follows.recommendList.getVisibility() == View.VISIBLE && "你还没有关注任何人".contentEquals(follows.emptyText.getText()));
        TextView none = follows.getView().findViewById(R.id.ll_no_data);
        until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", none.getText().toString());
    }

    /** A room started while the home is open shows when the user turns back to the live tab. */
    @Test
    public void liveTabReloadsWhenTurnedTo() throws Exception {
        cloud.login("13800000319");
        cloud.login("13800000309");
        LiveBroadcastActivity home = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        until(() -> home.secondFragment.request != null && home.secondFragment.getView().findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rb_left).performClick();
        cloud.login("13800000319"); // meanwhile the other user goes live
        cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        cloud.login("13800000309");
        home.findViewById(R.id.rb_right).performClick();
        until(() -> home.secondFragment.adapter.getItems().size() == 1);
    }

    /** The live home, turned to the tab of follows. */
    private AttentionFragment attentionTab() {
        LiveBroadcastActivity home = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        home.findViewById(R.id.rb_left).performClick();
        return home.firstFragment;
    }

    /** The followed anchor is off air: the tab says so and recommends the rooms live now. */
    @Test
    public void followedAnchorOffAirGivesRecommendations() throws Exception {
        String followed = cloud.login("13800000313");
        cloud.login("13800000314");
        cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-2");
        cloud.login("13800000315");
        cloud.call("setFocus", "user_id", followed, "status", 1);
        LiveBroadcastActivity home = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        AttentionFragment tab = home.firstFragment;
        until(() -> tab.followedList != null);
        home.findViewById(R.id.rb_left).performClick(); // the user turns to this tab: it reloads, knowing the follows
        until(() -> tab.recommendList.getVisibility() == View.VISIBLE && tab.adapter.getItems().size() == 1
                && "关注主播没有开直播~".contentEquals(tab.emptyText.getText()));
        assertEquals("FEED-2", tab.adapter.getItems().get(0).get("device_id"));
        TextView changeBatch = tab.getView().findViewById(R.id.tv_change_batch);
        assertTrue(tab.emptyText.isShown() && changeBatch.isShown());
        assertEquals("换一批", changeBatch.getText().toString());
    }

    /** The followed anchor's room is listed when they are live, with no empty state; the other rooms are not. */
    @Test
    public void followedAnchorLiveIsListed() throws Exception {
        String followed = cloud.login("13800000316");
        cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        cloud.login("13800000317");
        cloud.call("startLive", "cover", "c", "title", "Tea", "device_id", "FEED-2");
        cloud.login("13800000318");
        cloud.call("setFocus", "user_id", followed, "status", 1);
        AttentionFragment tab = attentionTab();
        until(() -> tab.adapter.getItems().size() == 1 && tab.emptyLayout.getVisibility() == View.GONE);
        assertEquals(followed, tab.adapter.getItems().get(0).get("user_id"));
        View page = tab.getView();
        assertTrue(page.findViewById(R.id.recycle_list).isShown());
        assertEquals(List.of(false, false, false), List.of(page.findViewById(R.id.ll_no_data).isShown(),
                page.findViewById(R.id.tv_focus_text).isShown(), page.findViewById(R.id.tv_change_batch).isShown()));
    }
}
