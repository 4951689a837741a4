package com.welnetra.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.CallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.listener.Callback;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    private static final String DEFAULT_SERVER = ApiClient2.server;
    private CloudServer cloud;

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
        cloud.stop();
        ApiClient2.server = DEFAULT_SERVER;
    }

    /** Idles the main looper until the cloud's replies make the condition true. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    @Test
    public void doorbellPublishedToUserTopicReachesListenersAndOpensTheCall() throws Exception {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        MediaControl.getInstance().initialize(app);
        cloud = CloudServer.start(0);
        ApiClient2.server = cloud.url();
        // Log in by SMS code and pick the call reminder for the doorbell, as Login and Remind do.
        String phone = "13800000042";
        List<Object> replies = new ArrayList<>();
        ApiClient2.getInstance().sendVerifyCode("Login", phone, "86", replies::add);
        until(() -> replies.size() == 1);
        AccountManager.getInstance().login(true, phone, cloud.smsCode(phone), "86", "", null, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                replies.add(data);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
            }
        });
        until(() -> replies.size() == 2);
        ApiClient2.getInstance().saveRemindSetting("Remind", "CAM-BELL", "bell_push", "2", replies::add);
        until(() -> replies.size() == 3);
        String userId = AccountManager.getInstance().getUserId();

        // The system's part of a bind: create the service and hand its binder to the connection.
        Intent intent = new Intent(app, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NotifyService.class), service.onBind(intent));
        app.bindNotifyService();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.notifyService);

        List<String> got = new ArrayList<>();
        app.registerListener(got::add);
        String doorbell = "{\"type\":\"DOORBELL\",\"device_id\":\"CAM-BELL\",\"device_type\":\"I9M\"}";
        MediaControl.getInstance().sendMessageToTopic(userId + "-1194", doorbell);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(doorbell, got.get(0));

        // The service asks the cloud for this user's reminder mode; "2" opens the call screen.
        Intent[] call = new Intent[1];
        until(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), call[0].getComponent().getClassName());
        assertEquals("CAM-BELL", call[0].getStringExtra("intent_device_Id"));
        assertEquals("DOORBELL", call[0].getStringExtra("intent_string"));
    }
}
