/*
 * Feeds JPush custom messages through JCommonService.dispatchMessage and checks what the app does
 * for each "type". Type 1 posts a plain notification. Types 4, 5, 7 and 8 post notifications whose
 * tap opens the camera, call, mall or browser screen. Type 2 logs the user out to the login
 * screen. Type 3 shows an invite dialog whose buttons accept or reject a camera share. push drains
 * the main looper after each message, and tapTarget finds the notification a push added by
 * comparing against the list taken before it. CloudRule supplies the logged-in users and the test
 * cloud behind the share calls.
 */
package com.welnetra.common.broadcast;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.LearningCenterActivity;
import com.welnetra.common.ui.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.run.CloudRule;
import cn.jpush.android.service.JCommonService;

/** JPush messages are dispatched by type to notifications, screens and the invite dialog. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiveTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every notification posted, and the tests read them back
     * from it.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The push service hands a custom message to the app's receivers. */
    private void push(String json) {
        // The message goes in as the push service would deliver it, so the app's own receivers do
        // the dispatching.
        JCommonService.dispatchMessage(app, json);
        // Receivers post their work to the main looper; idling it makes the notification or dialog
        // exist before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the notification of this push opens when tapped (the manager lists its notifications in no set order). */
    private Intent tapTarget(String json) {
        // The list is taken before the push, so the new notification can be told apart from
        // earlier ones even though the manager keeps no set order.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        push(json);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (!before.contains(n)) return shadowOf(n.contentIntent).getSavedIntent();
        }
        // A push that posts nothing fails here with its JSON in the message.
        throw new AssertionError("no notification for " + json);
    }

    @Test
    public void systemMessageIsNotifiedOnceAndOpensNothing() {
        push("{\"msgid\":\"m1\",\"type\":\"1\",\"msg\":\"Maintenance tonight\"}");
        // The second push repeats the first exactly, msgid included, so the single notification
        // below shows a repeat is not notified again.
        push("{\"msgid\":\"m1\",\"type\":\"1\",\"msg\":\"Maintenance tonight\"}");
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Maintenance tonight", shadowOf(all.get(0)).getContentText());
        // A null contentIntent means tapping the system message opens no screen.
        assertNull(all.get(0).contentIntent);
    }

    @Test
    public void alarmOpensTheCamera() {
        Intent open = tapTarget("{\"msgid\":\"m4\",\"type\":\"4\",\"msg\":\"Motion\",\"device_id\":\"CAM-4\",\"device_type\":\"I9M\"}");
        assertEquals(DeviceInfoActivity.class.getName(), open.getComponent().getClassName());
        // The camera travels as a serialized DeviceBean under "intent_bean", carrying the push's
        // device_id as its camera ID.
        assertEquals("CAM-4", ((DeviceBean) open.getSerializableExtra("intent_bean")).getCameraId());
        push("{\"msgid\":\"m6\",\"type\":\"4\",\"msg\":\"Motion\",\"device_id\":\"CAM-5\",\"device_type\":\"I9M\"}");
        Set<String> opened = new HashSet<>(); // a second camera's alarm: each notification opens its own camera
        // Every notification is read, the first alarm's included, so the set holds both IDs only
        // if each notification kept its own intent.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            opened.add(((DeviceBean) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("intent_bean")).getCameraId());
        }
        assertEquals(Set.of("CAM-4", "CAM-5"), opened);
    }

    @Test
    public void doorbellOpensTheCallScreen() {
        Intent open = tapTarget("{\"msgid\":\"m5\",\"type\":\"5\",\"msg\":\"Ring\",\"device_id\":\"BELL-5\",\"device_type\":\"I9M\"}");
        assertEquals(CallActivity.class.getName(), open.getComponent().getClassName());
        // For the doorbell, the device ID goes as a plain string extra rather than a DeviceBean.
        assertEquals("BELL-5", open.getStringExtra("intent_device_Id"));
    }

    @Test
    public void mallAndWebPushesOpenTheMallAndTheBrowser() {
        Intent mall = tapTarget("{\"msgid\":\"m7\",\"type\":\"7\",\"msg\":\"Sale\"}");
        assertEquals(LearningCenterActivity.class.getName(), mall.getComponent().getClassName());
        // The mall is LearningCenterActivity, marked by an extra whose value equals its own key.
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));
        Intent web = tapTarget("{\"msgid\":\"m8\",\"type\":\"8\",\"msg\":\"News\",\"url\":\"http://127.0.0.1/web/news\"}");
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/news", web.getStringExtra("intent_string"));
    }

    /** A forced logout signs the user out to the login screen. */
    @Test
    public void forcedLogoutOpensTheLoginScreen() throws Exception {
        cloud.login("13800000111");
        // The login screen's start is observed on this screen's shadow below, so a screen must be
        // running when the push arrives.
        AddTimeActivity screen = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        push("{\"msgid\":\"m2\",\"type\":\"2\",\"msg\":\"Signed in elsewhere\"}");
        // Logout completes asynchronously, so the wait comes before the started screen is checked.
        until(() -> !AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two cameras shared with the user come as invitations: the accepted one reloads the lists and is listed as shared with them, the rejected one is not. */
    @Test
    public void shareInvitationsAreAnswered() throws Exception {
        // The first account is the owner, who adds both cameras and shares each with the second
        // account.
        cloud.login("13800000109");
        List<Object> shared = new ArrayList<>();
        for (String camera : new String[]{"CAM-3", "CAM-4"}) {
            cloud.call("addCamera", "device_id", camera, "device_name", camera, "device_type", "A2");
            ApiClient2.getInstance().addFamilyMember("AddFamily", camera, "13800000110", "Ann", 0, shared::add); // the owner's share call
        }
        // Both share calls answer asynchronously through shared::add; waiting for two replies
        // makes sure both invitations exist before the accounts switch.
        until(() -> shared.size() == 2);
        List<String> events = new ArrayList<>();
        // Records the task ID of each result; it is registered below for "accessInvite" only.
        ProjectContext.EventReceiver receiver = r -> events.add(r.getTaskId());
        // From here the invitee is the current user, so the answers and accepted() below are made
        // as that account.
        cloud.login("13800000110");
        ProjectContext.register(receiver, "accessInvite");
        // A shown screen is set up first, so the invite dialog has one to appear on.
        Robolectric.buildActivity(AddTimeActivity.class).setup();
        push("{\"msgid\":\"m3\",\"type\":\"3\",\"msg\":\"Ann shares a camera\",\"data\":{\"share_id\":\"CAM-3\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The right button accepts CAM-3; the "accessInvite" result heard below is the list
        // reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        until(() -> !events.isEmpty());
        // Unregistered once the accept is heard, so the receiver does not stay in ProjectContext's
        // static registry after the test.
        ProjectContext.unregister(receiver);
        push("{\"msgid\":\"m9\",\"type\":\"3\",\"msg\":\"Ann shares a camera\",\"data\":{\"share_id\":\"CAM-4\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The left button rejects CAM-4.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_LeftBtn).performClick();

        // The wait ends only at exactly one accepted device, so a CAM-4 taken as accepted would
        // make the list two long and the wait would not succeed.
        until(() -> accepted().size() == 1);
        assertEquals("CAM-3", ((Map<?, ?>) accepted().get(0)).get("device_id"));
    }

    /** The devices shared with the logged-in user, as the share screen lists them. */
    private List<?> accepted() {
        try {
            // Calls acceptListUrl on the test cloud as the current user and returns the list under
            // "data"; each entry is a map with a device_id.
            return (List<?>) cloud.call(ApiClient2.getInstance().acceptListUrl).get("data");
        } catch (InterruptedException e) {
            // The checked exception is wrapped so accepted() can be called inside lambdas.
            throw new AssertionError(e);
        }
    }
}
