/*
 * Builds a gateway with five paired children using the pairing helpers of
 * SmartGatewayCfgActivityTest, names the last child on its naming screen, and feeds a climate
 * reading before opening the gateway screen. The test checks the online label, the five rows with
 * the reading and the given name, and that the gateway's own cloud name is unchanged. It also
 * checks that tapping the curtain row starts DoorCurtainActivity with that row's map.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartGatewayActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * The online gateway lists the children paired with it, each row with its state (the climate sensor's readings)
     * and the name it was given on the naming screen the pairing opens (the gateway keeps its own), and a row opens its screen.
     */
    @Test
    public void aChildOfTheGatewayIsListedWithItsStateAndOpensItsScreen() throws Exception {
        cloud.login("13800000281");
        cloud.call("addRoom", "group_name", "Attic");
        // The notify service is bound before any pairing, in the order a logged-in app has it.
        SmartGatewayCfgActivityTest.subscribe();
        app.device.model.DeviceBean gateway = Bound.device(cloud, "GW-1", "GW");
        // Each pair holds a child id and its type tag. These four are paired in the loop, and the
        // fifth is paired apart because its returned intent is needed.
        for (String[] child : new String[][]{{"SW-1", "G-K3"}, {"TH-1", "G-TE"}, {"PLUG-1", "G-C1"}, {"CURTAIN-1", "G-CM"}}) {
            SmartGatewayCfgActivityTest.pair(cloud, "GW-1", child[0], child[1]);
        }
        SelectedSceneActivity naming = Robolectric.buildActivity(SelectedSceneActivity.class,
                SmartGatewayCfgActivityTest.pair(cloud, "GW-1", "WATER-1", "G-WA")).setup().get();
        Screens.nameInTheRoom(naming, "AtticLeak");
        cloud.cloud.report("TH-1", Map.of("sensor_t", "23.5", "sensor_h", "41")); // the climate sensor reports its readings
        SmartGatewayActivity screen = open(SmartGatewayActivity.class, "intent_bean", gateway);
        assertEquals(screen.getString(R.string.online), ((TextView) screen.findViewById(R.id.tv_gateway_status)).getText().toString());
        RecyclerView rows = screen.listView.getRecyclerView();
        // Four children plus the water sensor make 5 rows. The list fills after the screen's
        // request, so the count is waited on.
        until(() -> rows.getAdapter().getItemCount() == 5);
        rows.measure(0, 0);
        // A 5000-pixel height lays out all five rows, so getChildAt indexes line up with adapter
        // positions 0 to 4.
        rows.layout(0, 0, 1080, 5000);
        // Row 1 is the climate sensor, the second child paired, showing the 23.5 reported above
        // with a ℃ suffix.
        assertEquals("23.5℃", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_tempera_sum)).getText().toString());
        assertEquals("AtticLeak", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_device_name)).getText().toString());
        // The naming screen renamed only the child; the gateway, first in the cloud's device list,
        // still has GW-1 as its name.
        assertEquals("GW-1", ((List<Map<String, Object>>) cloud.call("getDeviceList").get("data")).get(0).get("device_name"));

        rows.getChildAt(3).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorCurtainActivity.class.getName(), next.getComponent().getClassName());
        // This extra is the row's data map keyed by device_id, not a DeviceBean.
        assertEquals("CURTAIN-1", ((Map<?, ?>) next.getSerializableExtra("DEVICE_ITEM")).get("device_id"));
    }
}
