package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartGatewayActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E2: the online gateway lists the children paired with it, each row with its state (the climate sensor's readings), and a row opens its screen. */
    @Test
    public void aChildOfTheGatewayIsListedWithItsStateAndOpensItsScreen() throws Exception {
        cloud.login("13800000281");
        SmartGatewayCfgActivityTest.subscribe();
        app.device.model.DeviceBean gateway = Bound.device(cloud, "GW-1", "GW");
        for (String[] child : new String[][]{{"SW-1", "G-K3"}, {"TH-1", "G-TE"}, {"PLUG-1", "G-C1"}, {"CURTAIN-1", "G-CM"}}) {
            SmartGatewayCfgActivityTest.pair(cloud, "GW-1", child[0], child[1]);
        }
        cloud.call("sendCommand", "device_id", "TH-1", "command", "{\"sensor_t\":\"23.5\",\"sensor_h\":\"41\"}"); // the climate sensor reports its readings
        SmartGatewayActivity screen = open(SmartGatewayActivity.class, "intent_bean", gateway);
        assertEquals(screen.getString(R.string.online), ((TextView) screen.findViewById(R.id.tv_gateway_status)).getText().toString());
        RecyclerView rows = screen.listView.getRecyclerView();
        until(() -> rows.getAdapter().getItemCount() == 4);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        assertEquals("23.5℃", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_tempera_sum)).getText().toString());

        rows.getChildAt(3).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorCurtainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CURTAIN-1", ((Map<?, ?>) next.getSerializableExtra("DEVICE_ITEM")).get("device_id"));
    }
}
