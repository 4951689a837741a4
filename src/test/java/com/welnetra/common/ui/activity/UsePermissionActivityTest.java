/*
 * Robolectric tests that drive UsePermissionActivity and then read the outcome back from the cloud
 * that CloudRule serves. One test reaches the screen the way a user does, from a camera's members
 * list, and checks the share's permission; the other opens the screen directly for a curtain child
 * device and checks that device's status. Each test logs in first and waits with until before
 * asserting, because the change reaches the cloud only after the click has returned.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class UsePermissionActivityTest {

    /**
     * The rule supplies the cloud that each test logs in to and later queries through call.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Tapping a view-only share in the camera's members list opens its permissions, where it is raised to managing the device. */
    @Test
    public void shareIsRaisedToManage() throws Exception {
        cloud.login("13800000117");
        DeviceBean camera = Bound.device(cloud, "CAM-1", "G3");
        FamilyListActivityTest.share(camera, "13900000001", "Mum");
        RecyclerView members = FamilyListActivityTest.members(camera, 1);
        // The one share added above sits at adapter position 0; clicking its row starts the
        // permissions screen.
        members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item_layout).performClick();
        // Building from the intent the list started keeps the extras the list put on it.
        UsePermissionActivity screen = Robolectric.buildActivity(UsePermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.manage_devices).performClick();

        // The screen finishing is taken as the sign that the change was sent.
        until(screen::isFinishing);
        Map<?, ?> share = ((List<Map<?, ?>>) cloud.call("list/share").get("data")).get(0);
        assertEquals("1", share.get("permission"));
    }

    /** The curtain's motor direction is reversed on the device. */
    @Test
    public void curtainDirectionIsReversed() throws Exception {
        cloud.login("13800000118");
        UsePermissionActivity screen = Screens.open(UsePermissionActivity.class, "intent_string", child("DC-1", DeviceModel.GCM),
                "USE_FUNCTION_INDEX", 3, "USE_PERMISSION_INDEX", true);
        screen.findViewById(R.id.manage_devices).performClick();

        // Waits until the loading dialog is gone, which marks the request as answered.
        until(() -> DialogHelper.getInstance().loadingDialog == null);
        assertEquals("1", cloud.call("queryDeviceStatus", "device_id", "DC-1").get("reverse"));
    }
}
