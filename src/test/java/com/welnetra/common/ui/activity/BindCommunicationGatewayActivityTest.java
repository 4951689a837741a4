/*
 * Drives the gateway screens: a bound gateway's row in the list, the lock path from that row
 * through AddLockFirstActivity and BindLockActivity to the password screen, and adding a gateway
 * by scanning its MAC and naming it. The next helper takes the intent the previous screen
 * recorded, asserts its target class and builds that screen, so each step needs the click before
 * it to have started exactly the expected activity. lockPasswordScreen is shared by the two
 * password tests, which both start on SettingLockPwdActivity with one gateway bound.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class BindCommunicationGatewayActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Opens the screen the last one started. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity returns the recorded intent and clears it. If nothing was started
        // it returns null, and the getComponent call below then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static SettingLockPwdActivity lockPasswordScreen(CloudRule cloud) throws Exception {
        cloud.login("13800000171");
        // The device type is the tag of DeviceModel.GW5, so the cloud holds the device as that
        // gateway model.
        cloud.call("addCamera", "device_id", "GW-1", "device_name", "Hall gateway", "device_type", DeviceModel.GW5.getDeviceTAG());
        BindCommunicationGatewayActivity screen = Screens.open(BindCommunicationGatewayActivity.class);
        until(() -> screen.deviceAdapter.getData().size() == 1);
        // A RecyclerView has no attached view holders until it is measured and laid out. Without
        // these two calls, findViewHolderForAdapterPosition(0) would return null.
        screen.deviceRecycleView.measure(0, 0);
        screen.deviceRecycleView.layout(0, 0, 1080, 1920);
        View row = screen.deviceRecycleView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hall gateway", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // On a gateway row, the view with the alarm_close_lay id is the control that starts the
        // lock path at AddLockFirstActivity.
        row.findViewById(R.id.alarm_close_lay).performClick();
        AddLockFirstActivity first = next(screen, AddLockFirstActivity.class);
        first.findViewById(R.id.tv_next).performClick();
        BindLockActivity bind = next(first, BindLockActivity.class);
        bind.findViewById(R.id.tv_next).performClick();
        return next(bind, SettingLockPwdActivity.class);
    }

    /** The bound gateway is listed, and the lock flow through it takes a six-digit password (checked, never sent). */
    @Test
    public void gatewayIsListedAndTheLockFlowTakesASixDigitPassword() throws Exception {
        SettingLockPwdActivity pwd = lockPasswordScreen(cloud);
        pwd.passwordEdit.setText("123456");
        pwd.findViewById(R.id.tv_next).performClick();
        // A null latest toast means that no refusal message was shown for the six-digit password.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pwd).getNextStartedActivity());
        // An empty command list shows that accepting the password sent nothing to a device.
        assertTrue(cloud.cloud.commands().isEmpty());
    }

    /** An empty password and one not six digits long are refused with their own messages. */
    @Test
    public void emptyOrShortLockPasswordIsRefused() throws Exception {
        SettingLockPwdActivity pwd = lockPasswordScreen(cloud);
        // With the password field left empty, the first tap gets the empty-password message.
        pwd.findViewById(R.id.tv_next).performClick();
        assertEquals("请先为门锁设置密码", ShadowToast.getTextOfLatestToast());
        // " 12345 " is seven characters with its spaces and five without them, so it is not six
        // long either way and gets the length message.
        pwd.passwordEdit.setText(" 12345 ");
        pwd.findViewById(R.id.tv_next).performClick();
        assertEquals("设置门锁的密码必须是6位", ShadowToast.getTextOfLatestToast());
    }

    /** "add" scans a gateway's MAC, which is named (a blank name is refused), bound to the account by the connected page and listed under its name. */
    @Test
    public void scannedGatewayIsNamed() throws Exception {
        cloud.login("13800000172");
        // The CAMERA permission is granted before the scan screen is built from the intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BindCommunicationGatewayActivity screen = Screens.open(BindCommunicationGatewayActivity.class);
        screen.findViewById(R.id.tv_add).performClick();
        AddGatewayActivity add = next(screen, AddGatewayActivity.class);
        add.findViewById(R.id.tv_next).performClick();
        // AddGatewayActivity finishes itself as it starts the scan, so back from the scanner does
        // not return to it.
        assertTrue(add.isFinishing());
        DeviceScanCodeActivity scan = next(add, DeviceScanCodeActivity.class);
        // A ZXing Result is handed straight to handleResult in place of a camera frame; the raw
        // bytes and result points are null because only the text "A0B1C2D3E4F5" matters here.
        scan.handleResult(new Result("A0B1C2D3E4F5", null, null, BarcodeFormat.QR_CODE));
        SettingGatewayNameActivity name = next(scan, SettingGatewayNameActivity.class);

        // Saving with no name gets the blank-name message and starts no screen.
        name.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals("请设置网关名称", ShadowToast.getTextOfLatestToast());
        // The padding around "Hall" is gone by the time the name reaches ConnectedGatewayActivity,
        // as the userName assertion below shows.
        name.nameEdit.setText(" Hall ");
        name.findViewById(R.id.NavBar_RightText).performClick();
        ConnectedGatewayActivity connected = next(name, ConnectedGatewayActivity.class);
        assertEquals("A0B1C2D3E4F5", connected.macId);
        assertEquals("Hall", connected.userName);
        // The success icon is polled because binding through the cloud finishes after the page
        // opens.
        until(() -> connected.successIcon.getVisibility() == View.VISIBLE);

        // A new list screen shows the gateway from the cloud under device_id, which is the scanned
        // MAC, and under the name given.
        BindCommunicationGatewayActivity again = Screens.open(BindCommunicationGatewayActivity.class);
        until(() -> again.deviceAdapter.getData().size() == 1);
        assertEquals("A0B1C2D3E4F5", again.deviceAdapter.getData().get(0).get("device_id"));
        assertEquals("Hall", again.deviceAdapter.getData().get(0).get("name"));
    }
}
