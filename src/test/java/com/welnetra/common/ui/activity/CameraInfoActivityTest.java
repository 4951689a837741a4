package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.device.api.FirmwareUpdater;
import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B20: the camera's model, network and address are shown as the device reports them. */
    @Test
    public void showsWhatTheCameraReports() throws Exception {
        cloud.login("13800000120");
        cloud.call("sendCommand", "device_id", "CAM-1", "command",
                "{\"device_model\":\"A2\",\"wifi_name\":\"HomeNet\",\"ip_address\":\"10.0.0.5\",\"mac_address\":\"AA:BB\"}");
        CameraInfoActivity screen = Screens.open(CameraInfoActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        EntryView wifi = screen.findViewById(R.id.DeviceInfo_CurrentWIFI);
        until(() -> "HomeNet".equals(wifi.getRightText()));
        assertEquals("A2", ((EntryView) screen.findViewById(R.id.DeviceInfo_DeviceType)).getRightText());
        assertEquals("10.0.0.5", ((EntryView) screen.findViewById(R.id.DeviceInfo_DeviceIP)).getRightText());
    }

    /** B23: a confirmed delete removes the camera from the account. */
    @Test
    public void confirmedDeleteRemovesTheCamera() throws Exception {
        cloud.login("13800000121");
        cloud.call("addCamera", "device_id", "CAM-1", "device_type", "A2");
        CameraInfoActivity screen = Screens.open(CameraInfoActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        screen.findViewById(R.id.tv_delete_devices).performClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(screen::isFinishing);
        assertTrue(((List<?>) cloud.call("getDeviceList").get("data")).isEmpty());
    }

    /** B22: the camera updates to the offered firmware, and the new version is shown once it reports done. */
    @Test
    public void firmwareIsUpdated() throws Exception {
        cloud.login("13800000135");
        cloud.call("addCamera", "device_id", "CAM-1", "device_type", "A2");
        cloud.call("sendCommand", "device_id", "CAM-1", "command",
                "{\"current_version\":\"A2_1.0.0\",\"latest_version\":\"A2_1.1.0\",\"update_status\":\"1\"}");
        CameraInfoActivity screen = Screens.open(CameraInfoActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        EntryView version = screen.findViewById(R.id.ev_device_version);
        until(() -> "1.0.0".equals(version.getRightText()));
        version.performClick();
        FirmwareUpdater.getInstance().progressDialog.findViewById(R.id.tv_update_ok).performClick();
        String started = screen.getString(R.string.DeviceDetailActivity_toast_19);
        until(() -> started.equals(ShadowToast.getTextOfLatestToast())); // the cloud took the update
        // The camera finishes the update.
        cloud.call("sendCommand", "device_id", "CAM-1", "command", "{\"current_version\":\"A2_1.1.0\",\"update_status\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next status poll

        until(() -> version.getRightText().endsWith("1.1.0"));
    }
}
