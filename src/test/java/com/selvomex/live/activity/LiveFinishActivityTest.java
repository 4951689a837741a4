/*
 * Runs an anchor's broadcast end to end in the CloudRule backend. A first user starts another
 * room, the anchor starts the room under test, and a third user likes and favours it and follows
 * its anchor. Logged in again as the anchor, the test opens LiveRoomActivity as host, ends it
 * through the confirm dialog, and builds the started LiveFinishActivity intent into a summary
 * screen. The summary must show one like, one viewer, the anchor's name and the fan, and a pull to
 * refresh must list the other room. tearDown destroys the room and uninitialises MediaControl,
 * which the test initialises before building the room.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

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

import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class LiveFinishActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Held as a controller so tearDown can destroy the room.
     */
    private ActivityController<LiveRoomActivity> room;

    @After
    public void tearDown() {
        room.destroy();
        MediaControl.getInstance().unInitialize();
    }

    /** The anchor ends the broadcast: the summary shows the room's viewer, like and fan; pulling the list offers the rooms still live. */
    @Test
    public void summaryAndTheRoomsStillLive() throws Exception {
        cloud.login("13800000330");
        // Each login switches the current user for the calls that follow; this room is the one
        // expected to stay live.
        cloud.call("startLive", "cover", "c", "title", "Tea", "device_id", "FEED-2");
        String anchor = cloud.login("13800000331");
        Map<String, Object> live = cloud.call("startLive", "cover", "c", "title", "Lunch", "device_id", "FEED-1");
        cloud.login("13800000332"); // a viewer opens the room, likes it and follows its anchor
        cloud.call("favourLive", "live_id", live.get("chat_group_id"));
        cloud.call("favour", "live_id", anchor, "account_id", "FEED-1");
        cloud.call("setFocusState", "user_id", anchor, "status", "1");

        // Back to the anchor before the room opens, so it is opened by its own host.
        cloud.login("13800000331");
        // Initialised before the room is built; tearDown undoes it.
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class) // as StartLive opens it
                .putExtra("host", "1").putExtra("device_id", "FEED-1").putExtra("user_id", anchor)
                .putExtra("live_id", String.valueOf(live.get("live_id"))).putExtra("chat_group_id", (String) live.get("chat_group_id"))
                .putExtra("play", (String) live.get("play")).putExtra("focus", "0").putExtra("feeds", "0");
        room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        room.get().livePlayer.findViewById(R.id.iv_close_Screen).performClick();
        // The positive button confirms ending the broadcast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // Reads started activities one at a time until the finish screen's intent comes up; others
        // are passed over.
        until(() -> (next[0] = shadowOf(room.get()).getNextStartedActivity()) != null
                && LiveFinishActivity.class.getName().equals(next[0].getComponent().getClassName()));

        LiveFinishActivity summary = Robolectric.buildActivity(LiveFinishActivity.class, next[0]).setup().get();
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_like_num)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_num_person)).getText().toString());
        assertEquals("13800000331", ((TextView) summary.findViewById(R.id.tv_name)).getText().toString());
        // The fan list's first entry is the viewer who followed.
        assertEquals("13800000332", summary.listAdapter.getItems().get(0).get("nickname")); // the fan

        summary.recycleView.autoRefresh(); // the user pulls the list down
        // After the refresh the list holds just the one room still live, named by the first user's
        // login.
        until(() -> summary.listAdapter.getItems().size() == 1 && "13800000330".equals(summary.listAdapter.getItems().get(0).get("nickname")));
    }
}
