/*
 * Feeds codes straight into DeviceScanCodeActivity.handleResult, bypassing the camera, and checks
 * what the screen does with four cases: a gateway id not yet on the network, the same id after the
 * cloud records it joining, a gateway already bound to the logged-in account, and a friend's share
 * code. Camera permission is granted before each screen opens, and for gateway scans the model is
 * put in DeviceBindChecker first. Outcomes are read from the next started intent, the latest
 * toast, the share dialog or the cloud's stored shares.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanCodeActivityTest {

    /**
     * Gives each test its own cloud session and the until helper, which waits for the screen's
     * asynchronous cloud replies.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A scanned gateway not on the network opens the failure page; once it has joined, online and unbound, it goes on to naming and binding. */
    @Test
    public void scannedFreeGatewayGoesOnToSceneBinding() throws Exception {
        cloud.login("13800000102");
        // Granted before the screen opens, so the screen finds camera access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GW5); // as DeviceList does
        DeviceScanCodeActivity first = Screens.open(DeviceScanCodeActivity.class, "device_type_str", "GW");
        // Only the text of the Result matters here; the raw bytes and result points are null.
        first.handleResult(new Result("GW-9", null, null, BarcodeFormat.QR_CODE));
        Intent[] next = new Intent[1];
        // The bind check goes through the cloud asynchronously, so the started intent is polled
        // for.
        until(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null);
        assertEquals(BindFailActivity.class.getName(), next[0].getComponent().getClassName());

        // After the cloud records GW-9 as joined, a fresh screen scans the same code, and this
        // time it leads on to binding.
        cloud.cloud.joined("GW-9", "GW", null, null); // the gateway is plugged in and on the network
        DeviceScanCodeActivity scan = Screens.open(DeviceScanCodeActivity.class, "device_type_str", "GW");
        scan.handleResult(new Result("GW-9", null, null, BarcodeFormat.QR_CODE));
        until(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(SelectedSceneActivity.class.getName(), next[0].getComponent().getClassName());
        // The scanned id travels on as intent_string, with IS_BIND set to true.
        assertEquals("GW-9", next[0].getStringExtra("intent_string"));
        assertTrue(next[0].getBooleanExtra("IS_BIND", false));
    }

    /** A gateway already bound to this account is refused with its own message. */
    @Test
    public void scannedGatewayOfThisAccountIsRefused() throws Exception {
        cloud.login("13800000103");
        // GW-8 is bound to this account first, so the scan hits the already-bound case.
        cloud.call("addCamera", "device_id", "GW-8", "device_type", "GW");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GW5);
        DeviceScanCodeActivity scan = Screens.open(DeviceScanCodeActivity.class, "device_type_str", "GW");
        scan.handleResult(new Result("GW-8", null, null, BarcodeFormat.QR_CODE));

        // The refusal is shown as a toast only, and no screen is started.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scan.getString(R.string.bind_fail_tips_1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    /** Scanning a friend's code and confirming shares the camera with that account. */
    @Test
    public void scannedFriendCodeSharesTheCamera() throws Exception {
        cloud.login("13800000116");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // SHARE mode, with the camera to share passed in as intent_device_Id.
        DeviceScanCodeActivity scan = Screens.open(DeviceScanCodeActivity.class, "intent_string", "SHARE", "intent_device_Id", "CAM-1");
        // The code is "user_" followed by the account, and the stored share's nickname is expected
        // to be the part after that prefix.
        scan.handleResult(new Result("user_13900000002", null, null, BarcodeFormat.QR_CODE));
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming the dialog sends the share, and the screen closes once the reply arrives.
        until(scan::isFinishing);
        // Reads the first entry of the cloud's share list through an unchecked cast.
        Map<?, ?> share = ((List<Map<?, ?>>) cloud.call("list/share").get("data")).get(0);
        assertEquals("CAM-1", share.get("device_id"));
        assertEquals("13900000002", share.get("nickname"));
    }
}
