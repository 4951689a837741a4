package com.welnetra.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void doorbellPublishedToUserTopicReachesListeners() {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        MediaControl.getInstance().initialize(app);
        ProjectContext.preferences.putString("user_id", "42");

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
        String doorbell = "{\"type\":\"DOORBELL\",\"device_id\":\"CAM-BELL\",\"device_type\":\"\"}";
        MediaControl.getInstance().sendMessageToTopic("42-1194", doorbell);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(doorbell, got.get(0));
    }
}
