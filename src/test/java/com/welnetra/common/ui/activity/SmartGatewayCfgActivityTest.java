package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.frame.core.util.MapUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartGatewayCfgActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Pairs a sub-device as a user does: its pairing button held near the gateway, found by the pairing screen, sent; returns the screen's next one. */
    static Intent pair(CloudRule cloud, String gateway, String id, String type) throws Exception {
        ActivityController<SmartGatewayCfgActivity> c = Robolectric.buildActivity(SmartGatewayCfgActivity.class,
                new Intent(BaseContext.instance, SmartGatewayCfgActivity.class).putExtra("device_id", gateway).putExtra("device_type", type)).setup();
        SmartGatewayCfgActivity screen = c.get();
        cloud.cloud.pairing(gateway, id, type);
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the countdown polls every 5 s
            return screen.selectAdapter.getData().size() == 1;
        });
        screen.findViewById(R.id.tv_send_wifi).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        c.pause().stop().destroy();
        return next[0];
    }

    /** The notify service bound as the home screen binds it once logged in, subscribed to the user's topic. */
    static void subscribe() {
        BaseContext app = BaseContext.instance;
        MediaControl.getInstance().initialize(app);
        Intent bind = new Intent(app, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NotifyService.class), service.onBind(bind));
        app.bindNotifyService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The door sensor held in pairing mode is found while the gateway matches; sent, the gateway binds it and says so, and the flow goes on with it. */
    @Test
    public void foundSensorIsBoundUnderTheGateway() throws Exception {
        cloud.login("13800000136");
        subscribe();
        Bound.device(cloud, "GW-1", DeviceModel.GW5.getDeviceTAG());
        Intent next = pair(cloud, "GW-1", "DOOR-1", DeviceModel.GMC.getDeviceTAG());

        assertEquals(SelectedSceneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DOOR-1", next.getStringExtra("intent_string"));
        DeviceBean door = MapUtils.getBeanList(cloud.call("getDeviceList"), "data", DeviceBean.class).get(1);
        assertEquals("DOOR-1 under GW-1", door.getCameraId() + " under " + door.getGatewayId());
    }
}
