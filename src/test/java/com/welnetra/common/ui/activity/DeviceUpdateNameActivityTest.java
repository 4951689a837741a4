/*
 * Checks the rename screen end to end. A camera is registered on the test cloud, a new name is
 * typed and confirmed, and the test checks both the result intent handed back to the caller and
 * the cloud's device list.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceUpdateNameActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The new name is saved on the cloud and handed back to the device info screen. */
    @Test
    public void newNameIsSavedAndReturned() throws Exception {
        cloud.login("13800000109");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Camera", "device_type", "A2");
        DeviceUpdateNameActivity screen = Screens.open(DeviceUpdateNameActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        ((EditText) screen.findViewById(R.id.DeviceUpdateName_Name)).setText("Porch");
        screen.findViewById(R.id.DeviceUpdateName_Sure).performClick();

        // The result is read only after the screen is finishing, so it is already set. It comes
        // back under the same intent_string key the screen was opened with.
        until(screen::isFinishing);
        assertEquals("Porch", shadowOf(screen).getResultIntent().getStringExtra("intent_string"));
        List<Map<String, Object>> devices = (List<Map<String, Object>>) cloud.call("getDeviceList").get("data");
        // get(0) relies on CAM-1 being the only device on this account.
        assertEquals("Porch", devices.get(0).get("device_name"));
    }
}
