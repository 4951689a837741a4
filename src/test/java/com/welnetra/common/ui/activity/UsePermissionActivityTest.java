package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class UsePermissionActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B38: a view-only share is raised to managing the device. */
    @Test
    public void shareIsRaisedToManage() throws Exception {
        cloud.login("13800000117");
        cloud.call("addFamilyMember", "device_id", "CAM-1", "user_id", "13900000001", "permission", "0", "share_uid", "7");
        UsePermissionActivity screen = Screens.open(UsePermissionActivity.class, "intent_device_Id", "CAM-1", "share_uid", 7,
                "USE_FUNCTION_INDEX", 0, "USE_PERMISSION_INDEX", true);
        screen.findViewById(R.id.manage_devices).performClick();

        until(screen::isFinishing);
        Map<?, ?> share = ((List<Map<?, ?>>) cloud.call("list/share").get("data")).get(0);
        assertEquals("1", share.get("permission"));
    }

    /** E19: the curtain's motor direction is reversed on the device. */
    @Test
    public void curtainDirectionIsReversed() throws Exception {
        cloud.login("13800000118");
        UsePermissionActivity screen = Screens.open(UsePermissionActivity.class, "intent_string", child("DC-1", DeviceModel.GCM),
                "USE_FUNCTION_INDEX", 3, "USE_PERMISSION_INDEX", true);
        screen.findViewById(R.id.manage_devices).performClick();

        until(() -> DialogHelper.getInstance().loadingDialog == null);
        assertEquals("1", cloud.call("queryDeviceStatus", "device_id", "DC-1").get("reverse"));
    }
}
