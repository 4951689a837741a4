/*
 * Tests the device picker and the members picker. In the device picker, a camera added through the
 * cloud appears by name, and a tap on its row's alarm_close_lay picks it only if it belongs to no
 * room. The picked ids are kept in selectedMacIds, and the save button leaves the screen open. The
 * members picker is opened without logging in.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The user's devices are listed by name, and a tap on a device in no group picks it; Save does nothing. */
    @Test
    public void deviceInNoGroupIsPicked() throws Exception {
        cloud.login("13800000177");
        // No scene_name is given, so the camera belongs to no group.
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2");
        SelectDeviceActivity screen = Screens.open(SelectDeviceActivity.class);
        RecyclerView list = screen.deviceList;
        until(() -> screen.deviceAdapter.getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // getChildAt(0) is the first laid-out row, which exists only after the measure and layout
        // above.
        assertEquals("Porch", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.alarm_close_lay).performClick();
        assertEquals("CAM-1", screen.selectedMacIds);
        // NavBar_RightText is the save button; the screen must still be open after it is tapped.
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertFalse(screen.isFinishing());
    }

    /** A device already in another group can't be picked. */
    @Test
    public void deviceInAnotherGroupIsRefused() throws Exception {
        cloud.login("13800000180");
        cloud.call("addRoom", "group_name", "Hall");
        // scene_name Hall puts the camera in the room just created, which makes it one the picker
        // refuses.
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2", "scene_name", "Hall");
        SelectDeviceActivity screen = Screens.open(SelectDeviceActivity.class);
        until(() -> screen.deviceAdapter.getItemCount() == 1);
        screen.deviceList.measure(0, 0);
        screen.deviceList.layout(0, 0, 1080, 1920);

        screen.deviceList.getChildAt(0).findViewById(R.id.alarm_close_lay).performClick();
        assertEquals(screen.getString(R.string.device_unselected), ShadowToast.getTextOfLatestToast());
        // The refusal leaves selectedMacIds as an empty string rather than null.
        assertEquals("", screen.selectedMacIds);
    }

    /** The members picker opens with its list empty (nothing loads it), and Save does nothing. */
    @Test
    public void membersPickerOpensAndSaveDoesNothing() {
        SelectMembersActivity screen = Screens.open(SelectMembersActivity.class);
        // No adapter was ever set on the member list.
        assertNull(screen.memberList.getAdapter());
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertFalse(screen.isFinishing());
        // Of the two nav buttons, only the left one closes the screen.
        screen.findViewById(R.id.NavBar_LeftFirst).performClick();
        assertTrue(screen.isFinishing());
    }
}
