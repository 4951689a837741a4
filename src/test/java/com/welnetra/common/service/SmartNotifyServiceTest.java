/*
 * Points SmartNotifyService at the test cloud's notify socket, binds it, and checks the handshake
 * and the delivery. The first frame the cloud receives must be JSON holding the logged-in token
 * and an appid. A message the cloud then pushes to apps must become a notification with its text.
 * The static server field is captured when the class loads and restored after each test.
 */
package com.welnetra.common.service;

import static app.run.CloudRule.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.device.api.AccountManager;
import app.frame.core.util.JsonUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartNotifyServiceTest {
    /**
     * Captured once, before any test changes it, so tearDown can restore it.
     */
    private static final String DEFAULT_SERVER = SmartNotifyService.server;

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        SmartNotifyService.server = DEFAULT_SERVER;
    }

    /** Bound by the host, the service connects to the notify socket, sends {appid, token}, and a device message on it is notified. */
    @Test
    public void socketAuthenticatesAndDeliversMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.login("13800000809");
        // Static field read by the service, so it is set before the service is created and bound.
        SmartNotifyService.server = cloud.cloud.notifyUrl();
        Intent intent = new Intent(app, SmartNotifyService.class);
        SmartNotifyService service = Robolectric.buildService(SmartNotifyService.class, intent).create().get();
        // Called directly, as the host's bind would be; the wait below is for the socket the
        // service opens.
        service.onBind(intent);

        until(() -> !cloud.cloud.notifyReceived().isEmpty());
        // The first frame the cloud received is the authentication.
        Map<String, Object> auth = JsonUtils.toMap(cloud.cloud.notifyReceived().get(0));
        assertEquals(AccountManager.getInstance().getToken(), auth.get("token"));
        assertTrue(auth.containsKey("appid"));

        cloud.cloud.notifyApps("{\"msgid\":\"ws-1\",\"type\":\"1\",\"msg\":\"Firmware ready\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivery over the socket is asynchronous, so the test polls for the notification.
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals("Firmware ready", shadowOf(all.get(0)).getContentText());

        ProjectContext.preferences.putString("token", ""); // logged out: the close below is not followed by a reconnect
        // Unbinding closes the socket, which, with the token cleared, is not reopened.
        service.onUnbind(intent);
    }
}
