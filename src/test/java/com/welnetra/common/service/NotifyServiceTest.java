/*
 * Checks the doorbell path through NotifyService. The test logs in, saves reminder mode "2" for
 * the doorbell with the test cloud, and binds the service to the application by hand. It then
 * publishes a doorbell message to the user's topic through MediaControl. The application's
 * registered listener must get the raw text, and the call screen must open for that device.
 * MediaControl is initialised in the test and uninitialised in tearDown, so the singleton does not
 * carry over to other tests.
 */
package com.welnetra.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static app.run.CloudRule.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.CallActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void doorbellPublishedToUserTopicReachesListenersAndOpensTheCall() throws Exception {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        MediaControl.getInstance().initialize(app);
        // Log in by SMS code and pick the call reminder for the doorbell, as Login and Remind do.
        String userId = cloud.login("13800000042");
        List<Object> replies = new ArrayList<>();
        // Mode "2" is the value the service later reads back before it opens the call screen.
        ApiClient2.getInstance().saveRemindSetting("Remind", "CAM-BELL", "bell_push", "2", replies::add);
        // The save is asynchronous; waiting for its one reply makes sure the setting exists before
        // the message arrives.
        until(() -> replies.size() == 1);

        // The system's part of a bind: create the service and hand its binder to the connection.
        Intent intent = new Intent(app, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().get();
        // Robolectric does not create bound services itself, so the shadow is told which component
        // and binder answer this intent, and bindNotifyService's connection receives them.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NotifyService.class), service.onBind(intent));
        app.bindNotifyService();
        // Idling delivers the connection callback, after which notifyService is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.notifyService);

        List<String> got = new ArrayList<>();
        app.registerListener(got::add);
        String doorbell = "{\"type\":\"DOORBELL\",\"device_id\":\"CAM-BELL\",\"device_type\":\"I9M\"}";
        // The topic is the user ID followed by "-1194"; a message published on it reaches the
        // bound service.
        MediaControl.getInstance().sendMessageToTopic(userId + "-1194", doorbell);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one delivery, with the text unchanged.
        assertEquals(1, got.size());
        assertEquals(doorbell, got.get(0));

        // The service asks the cloud for this user's reminder mode; "2" opens the call screen.
        Intent[] call = new Intent[1];
        // The call screen starts only after the service's cloud lookup of the reminder mode
        // answers, hence the polling.
        until(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), call[0].getComponent().getClassName());
        assertEquals("CAM-BELL", call[0].getStringExtra("intent_device_Id"));
        // The message type goes along under "intent_string".
        assertEquals("DOORBELL", call[0].getStringExtra("intent_string"));
    }
}
