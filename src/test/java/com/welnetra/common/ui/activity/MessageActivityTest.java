/*
 * Tests the message centre against the test cloud. Before each test one unread door-sensor message
 * is stored and the screen is set up. The test then waits until the list shows that message and
 * the client's pool has no active loads. After each test the screen is destroyed. Tests tap rows
 * after laying the list out by hand. They then read the cloud's message list to check read status,
 * clearing, and marking one camera's alarms read.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.run.CloudRule;

/** The message centre lists the user's messages, opens their source and clears them. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    /**
     * Kept so the screen can be taken through pause, stop and destroy after each test.
     */
    private ActivityController<MessageActivity> controller;
    private MessageActivity screen;
    private String user;

    @Before
    public void openWithOneSensorMessage() throws Exception {
        user = cloud.login("13800000108");
        cloud.cloud.add(user, "message", Map.of("device_id", "GW-7", "device_type", "G-MC", "device_name", "Door",
                "type", "MSG", "msg", "Door opened", "status", 0));
        controller = Robolectric.buildActivity(MessageActivity.class).setup();
        screen = controller.get();
        // The single stored message must be listed before the pool and looper are drained.
        until(() -> screen.messageAdapter.getItemCount() == 1);
        // The screen loads on create and again on resume: both answers land before a test changes the list.
        until(() -> ((ThreadPoolExecutor) ReflectionHelpers.getField(ApiClient2.getInstance(), "pool")).getActiveCount() == 0);
        // Running queued main-looper tasks lets the answers those loads posted back update the
        // list before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A live screen refreshes on any app event; a later test's events must not reach it. */
    @After
    public void closeTheScreen() {
        controller.pause().stop().destroy();
    }

    private void tapMessage(int index) {
        RecyclerView list = screen.recycleView.recyclerView;
        // While the window isn't laid out the RecyclerView has no child views. Measuring and
        // laying it out by hand creates them, and the one-second idle lets posted layout work run.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(index).findViewById(R.id.rl_item_layout).performClick();
    }

    private List<?> messages() throws Exception {
        // Reads messages straight from the cloud's getMessageList, not from the screen, so the
        // checks see the stored state.
        return (List<?>) cloud.call("getMessageList").get("data");
    }

    @Test
    public void tappingASensorMessageMarksItReadAndOpensTheSensor() throws Exception {
        tapMessage(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SensorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW-7", ((DeviceBean) next.getSerializableExtra("intent_bean")).getCameraId());
        // Marking a message read happens asynchronously. The cloud list is polled up to 50 times,
        // 20 ms apart, about one second in all, before the assert.
        for (int i = 0; i < 50 && !Integer.valueOf(1).equals(((Map<?, ?>) messages().get(0)).get("status")); i++) Thread.sleep(20);
        assertEquals(1, ((Map<?, ?>) messages().get(0)).get("status"));
    }

    @Test
    public void clearAllEmptiesTheMessageCentre() throws Exception {
        screen.findViewById(R.id.NavBar_RightText).performClick();
        // Clearing goes through the cloud, so the adapter empties only after the answer arrives.
        until(() -> screen.messageAdapter.getItemCount() == 0);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void cameraAlarmOpensTheEventsAndMarksThatCamerasAlarmsRead() throws Exception {
        Bound.device(cloud, "CAM-9", "I9M");
        // An alarm from the bound camera adds a second message; setRefresh reloads the list so it
        // shows both.
        cloud.cloud.alarm("CAM-9", "MOVE", "2026-12-16 08:00:00", 5, new byte[64]);
        screen.recycleView.setRefresh();
        until(() -> screen.messageAdapter.getData().size() == 2);
        tapMessage(1);
        Intent events = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventMessageActivity.class.getName(), events.getComponent().getClassName());
        // The extra is read with default 1, so a missing extra fails the check for 0.
        assertEquals(0, events.getIntExtra("intent_int", 1));

        // The events screen is set up and torn down in full before the cloud is polled for the
        // alarm's read status.
        Robolectric.buildActivity(EventMessageActivity.class, events).setup().pause().stop().destroy();
        for (int i = 0; i < 50 && !Integer.valueOf(1).equals(((Map<?, ?>) messages().get(1)).get("status")); i++) Thread.sleep(20);
        // Index 1 is the camera's alarm, the door message staying at 0.
        assertEquals(2, messages().size()); // read, still kept
        assertEquals(1, ((Map<?, ?>) messages().get(1)).get("status"));
        assertEquals(1, ((Map<?, ?>) cloud.call("requestUnreadCount").get("data")).get("unread")); // the door's message alone
    }
}
