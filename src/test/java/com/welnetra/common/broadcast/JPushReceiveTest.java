package com.welnetra.common.broadcast;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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
import java.util.List;

import app.device.api.AccountManager;
import app.device.model.DeviceBean;
import app.run.CloudRule;
import cn.jpush.android.service.JCommonService;

/** G4, G6-G9: JPush messages are dispatched by type to notifications, screens and the invite dialog. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiveTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The push service hands a custom message to the app's receivers. */
    private void push(String json) {
        JCommonService.dispatchMessage(app, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the notification of this push opens when tapped. */
    private Intent tapTarget(String json) {
        push(json);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void systemMessageIsNotifiedOnceAndOpensNothing() {
        push("{\"msgid\":\"m1\",\"type\":\"1\",\"msg\":\"Maintenance tonight\"}");
        push("{\"msgid\":\"m1\",\"type\":\"1\",\"msg\":\"Maintenance tonight\"}");
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Maintenance tonight", shadowOf(all.get(0)).getContentText());
        assertNull(all.get(0).contentIntent);
    }

    @Test
    public void alarmOpensTheCamera() {
        Intent open = tapTarget("{\"msgid\":\"m4\",\"type\":\"4\",\"msg\":\"Motion\",\"device_id\":\"CAM-4\",\"device_type\":\"I9M\"}");
        assertEquals(DeviceInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CAM-4", ((DeviceBean) open.getSerializableExtra("intent_bean")).getCameraId());
    }

    @Test
    public void doorbellOpensTheCallScreen() {
        Intent open = tapTarget("{\"msgid\":\"m5\",\"type\":\"5\",\"msg\":\"Ring\",\"device_id\":\"BELL-5\",\"device_type\":\"I9M\"}");
        assertEquals(CallActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("BELL-5", open.getStringExtra("intent_device_Id"));
    }

    @Test
    public void mallAndWebPushesOpenTheMallAndTheBrowser() {
        Intent mall = tapTarget("{\"msgid\":\"m7\",\"type\":\"7\",\"msg\":\"Sale\"}");
        assertEquals(LearningCenterActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));
        Intent web = tapTarget("{\"msgid\":\"m8\",\"type\":\"8\",\"msg\":\"News\",\"url\":\"http://127.0.0.1/web/news\"}");
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/news", web.getStringExtra("intent_string"));
    }

    /** G5: a forced logout signs the user out to the login screen. */
    @Test
    public void forcedLogoutOpensTheLoginScreen() throws Exception {
        cloud.login("13800000111");
        AddTimeActivity screen = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        push("{\"msgid\":\"m2\",\"type\":\"2\",\"msg\":\"Signed in elsewhere\"}");
        until(() -> !AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareInvitationAcceptedReloadsTheFamilyList() throws Exception {
        List<String> events = new ArrayList<>();
        ProjectContext.EventReceiver receiver = r -> events.add(r.getTaskId());
        cloud.login("13800000110");
        ProjectContext.register(receiver, "accessInvite");
        Robolectric.buildActivity(AddTimeActivity.class).setup();
        push("{\"msgid\":\"m3\",\"type\":\"3\",\"msg\":\"Ann shares a camera\",\"data\":{\"share_id\":\"CAM-3\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.MessageDialog_RightBtn).performClick();
        until(() -> !events.isEmpty());
        ProjectContext.unregister(receiver);
    }
}
