package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.dialog.UpdateDialog;
import app.run.CloudRule;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The bound camera's model, Wi-Fi, address and MAC are shown as the camera reports them. */
    @Test
    public void showsWhatTheCameraReports() throws Exception {
        cloud.login("13800000120");
        CameraInfoActivity screen = Screens.open(CameraInfoActivity.class, "intent_string", Bound.device(cloud, "CAM-1", "A2"));
        EntryView wifi = screen.findViewById(R.id.DeviceInfo_CurrentWIFI);
        until(() -> CloudServer.WIFI.equals(wifi.getRightText()));
        assertEquals("A2", ((EntryView) screen.findViewById(R.id.DeviceInfo_DeviceType)).getRightText());
        assertTrue(((EntryView) screen.findViewById(R.id.DeviceInfo_DeviceIP)).getRightText().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(((EntryView) screen.findViewById(R.id.DeviceInfo_DeviceMAC)).getRightText().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    /** A confirmed delete removes the camera from the account. */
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

    /**
     * With no newer firmware the camera is said to be up to date; once one is offered for its type, the dialog
     * shows its notes and offers to install it or decline, the camera updates to it, and the new version is shown once it reports done.
     */
    @Test
    public void firmwareIsUpdated() throws Exception {
        cloud.login("13800000135");
        DeviceBean camera = Bound.device(cloud, "CAM-1", "A2");
        CameraInfoActivity before = Screens.open(CameraInfoActivity.class, "intent_string", camera);
        EntryView reported = before.findViewById(R.id.ev_device_version);
        until(() -> "1.0.0".equals(reported.getRightText())); // the firmware the camera reports
        reported.performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        before.finish();

        cloud.cloud.firmware("A2", "A2_1.1.0", "Sharper night view");
        CameraInfoActivity screen = Screens.open(CameraInfoActivity.class, "intent_string", camera);
        EntryView version = screen.findViewById(R.id.ev_device_version);
        until(() -> "1.0.0".equals(version.getRightText()));
        version.performClick();
        UpdateDialog dialog = FirmwareUpdater.getInstance().progressDialog;
        assertEquals("更新取消", ((TextView) dialog.findViewById(R.id.tv_update_no)).getText().toString());
        TextView notes = dialog.findViewById(R.id.tv_update_content);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("Sharper night view", notes.getText().toString());
        dialog.findViewById(R.id.tv_update_ok).performClick();
        String started = screen.getString(R.string.DeviceDetailActivity_toast_19);
        until(() -> started.equals(ShadowToast.getTextOfLatestToast())); // the cloud took the update
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next status poll: the camera installed it

        until(() -> version.getRightText().endsWith("1.1.0"));
    }
}
