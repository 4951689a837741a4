/*
 * Tests the six-key scene switch screen. The screen is reached by tapping the switch's row in its
 * gateway screen, or opened directly with an offline item. openFromGateway seeds a gateway and the
 * switch in the cloud, key lays out the key list to fetch one key's view, and cloudKey reads a
 * key's record back from getSubSwitchList. Together they let each test compare a screen action
 * with the stored state. The tests switch and rename keys, run a linkage built on
 * IntelligentLinkageActivity, and check that an offline switch changes nothing.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;


import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SmartMultiSwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The user's six-key scene switch, opened from its gateway's list as the user taps it. */
    private SmartMultiSwitchActivity openFromGateway() throws Exception {
        // The child's gateway_id points at the gateway added first. Its device_status "1" marks it
        // online, in contrast with the "0" used by the last test.
        post("addDevice", Map.of("device_id", "GW-1", "device_type", "G-K1", "device_name", "Gateway"));
        post("addDevice", Map.of("device_id", "SW6-1", "gateway_id", "GW-1", "device_type", "G-S-K6", "device_name", "Hall keys", "device_status", "1"));
        SmartGatewayActivity gateway = open(SmartGatewayActivity.class, "intent_bean", device("GW-1", "G-K1"));
        // The name view exists only once a row is bound. Its parent is the view that is tapped as
        // the row.
        until(() -> gateway.findViewById(R.id.tv_device_name) != null);
        ((View) gateway.findViewById(R.id.tv_device_name).getParent()).performClick();
        SmartMultiSwitchActivity screen = Robolectric.buildActivity(SmartMultiSwitchActivity.class, shadowOf(gateway).getNextStartedActivity()).setup().get();
        // Six key records are awaited, one for each key of the G-S-K6 switch.
        until(() -> screen.adapter.getData().size() == 6);
        return screen;
    }

    /**
     * Lays out the list at 1080x1920 so the wanted index gets a view holder. An index past the
     * laid-out rows would give null.
     */
    private static View key(SmartMultiSwitchActivity screen, int index) {
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);
        return screen.recyclerView.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * The index is the key's position in the cloud's list, so 0 stands for key 1.
     */
    private Map<?, ?> cloudKey(int index) throws Exception {
        return ((List<Map<?, ?>>) cloud.call("getSubSwitchList", "device_id", "SW6-1").get("data")).get(index);
    }

    /** The first key is switched on (no linkage uses it: the function tip shows), the second renamed. */
    @Test
    public void keyIsSwitchedAndRenamed() throws Exception {
        cloud.login("13800000301");
        SmartMultiSwitchActivity screen = openFromGateway();
        key(screen, 0).performClick();
        // With no linkage on the key the screen shows the fun_tips toast, and the test waits for
        // it before reading the cloud.
        until(() -> screen.getString(R.string.fun_tips).equals(ShadowToast.getTextOfLatestToast()));
        // The switch state is stored as the string "1", not as a boolean.
        assertEquals("1", cloudKey(0).get("switch"));

        key(screen, 1).performLongClick();
        // The rename dialog opens prefilled with the key string formatted with the key number, "2"
        // for index 1.
        assertEquals(screen.getString(R.string.key, "2"), screen.inputDialog.getText(R.id.add_camera_id_edt).toString());
        screen.inputDialog.setText(R.id.add_camera_id_edt, "Lamp");
        screen.inputDialog.getView(R.id.MessageDialog_RightBtn).performClick();
        // Waiting on the adapter row first means the rename has been handled before the cloud
        // record is read.
        until(() -> "Lamp".equals(screen.adapter.getData().get(1).get("sub_name")));
        assertEquals("Lamp", cloudKey(1).get("sub_name"));
    }

    /** A linkage made in the app, key 1 -> plug On, runs when key 1 is pressed: the plug gets its switch as its own screen sends it. */
    @Test
    public void keyRunsTheLinkageThatNamesIt() throws Exception {
        cloud.login("13800000302");
        SmartMultiSwitchActivity screen = openFromGateway(); // the gateway (a one-way wall switch) and its multi-switch bound
        post("addDevice", Map.of("device_id", "PLUG-1", "gateway_id", "GW-2", "device_type", "G-C1", "device_name", "Plug"));
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        IntelligentLinkageActivity linkage = c.get();
        IntelligentLinkageActivityTest.pick(c, 1, 0, 6, 0); // of the bound devices only the switch can trigger: its key 1 pressed
        pickAction(c, 2, 1, 2, 0); // the plug (after the wall switch): On
        ((EditText) linkage.findViewById(R.id.et_name)).setText("Evening");
        linkage.findViewById(R.id.NavBar_RightText).performClick();
        // The linkage screen finishing after the save is the signal that the linkage is stored
        // before any key is pressed.
        until(linkage::isFinishing);

        key(screen, 1).performClick(); // another key runs no linkage
        until(() -> screen.getString(R.string.fun_tips).equals(ShadowToast.getTextOfLatestToast()));
        key(screen, 0).performClick();
        // The commands list gets entries once the linkage runs, and entry 0 is taken as the plug's
        // command.
        until(() -> !cloud.cloud.commands().isEmpty());
        Map<String, Object> sent = cloud.cloud.commands().get(0);
        assertEquals("PLUG-1", sent.get("device_id"));
        // power_switch "1" is the On that the plug's own screen sends.
        assertEquals(Map.of("power_switch", "1"), sent.get("command"));
    }

    /** While the switch is offline its keys do nothing. */
    @Test
    public void offlineKeysDoNothing() throws Exception {
        cloud.login("13800000303");
        // Only the switch is stored here, and it is stored offline with device_status "0".
        post("addDevice", Map.of("device_id", "SW6-1", "gateway_id", "GW-1", "device_type", "G-S-K6", "device_name", "Hall keys", "device_status", "0"));
        app.device.model.DeviceBean bean = device("GW-1", "GW5");
        bean.setChildDeviceId("SW6-1");
        bean.setChildDeviceType(app.device.model.DeviceModel.GSK6);
        java.util.HashMap<String, Object> item = new java.util.HashMap<>(Map.of("device_name", "Hall keys", "device_status", "0"));
        // Both the cloud record and the DEVICE_ITEM map say device_status "0".
        SmartMultiSwitchActivity screen = open(SmartMultiSwitchActivity.class, "intent_bean", bean, "DEVICE_ITEM", item);
        until(() -> screen.adapter.getData().size() == 6);
        key(screen, 0).performClick();
        // There is no event to wait for when nothing is sent. The test sleeps briefly and drains
        // the main looper before checking that the key stayed off.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", cloudKey(0).get("switch"));
    }
}
