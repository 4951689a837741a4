/*
 * Drives DevicesActivity for a user with a gateway and a plug bound under it. The gateway is added
 * through ApiClient2 and the plug through CloudRule; the test then lays out the device list,
 * checks the tiles, taps the add tile and the gateway tile, and follows the gateway tile's intent
 * into SmartGatewayActivity to read the plug's name and switch state.
 */
package app.home.fragment;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DevicesActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The user's gateway is listed and a tap opens the gateway screen, which lists the plug bound under it as off; the last tile adds a device. */
    @Test
    public void listedGatewayOpensTheGatewayScreen() throws Exception {
        cloud.login("13800000101");
        List<Object> replies = new ArrayList<>();
        // addCamera reports through the callback, so its replies are gathered in a list and the
        // test waits for the single reply before adding the plug that names GW-1 as its gateway.
        ApiClient2.getInstance().addCamera("camera_add", null, "GW-1", "Hall gateway", null, null, "GW", null, null, replies::add);
        until(() -> replies.size() == 1);
        cloud.call("addDevice", "device_id", "PLUG-1", "gateway_id", "GW-1", "device_type", "G-C1", "device_name", "Plug");

        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // Three tiles are expected, the last being the add tile; the list fills asynchronously,
        // hence the wait.
        until(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // time since boot, past ClickGuard
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition reads below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("未分组", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_device_addr)).getText().toString()); // bound in no room
        View add = list.findViewHolderForAdapterPosition(2).itemView; // the last tile adds a device: no room, no online state
        assertEquals("添加设备", ((TextView) add.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(List.of(false, false, false), List.of(add.findViewById(R.id.tv_device_addr).isShown(),
                add.findViewById(R.id.tv_device_status).isShown(), add.findViewById(R.id.tv_device_share).isShown()));
        add.findViewById(R.id.rl_item_layout).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past ClickGuard again
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item_layout).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmartGatewayActivity.class.getName(), next.getComponent().getClassName());
        // The gateway tile passes its DeviceBean as the serializable extra intent_bean, and the
        // gateway screen below is built from this same intent.
        DeviceBean bean = (DeviceBean) next.getSerializableExtra("intent_bean");
        assertEquals("GW-1", bean.getCameraId());
        SmartGatewayActivity gateway = Robolectric.buildActivity(SmartGatewayActivity.class, next).setup().get();
        // The gateway screen fills in its sub-devices after it starts, so the wait lasts until the
        // first switch label exists and is shown.
        until(() -> gateway.findViewById(R.id.tv_switch_0) != null && gateway.findViewById(R.id.tv_switch_0).isShown());
        assertEquals("Plug", ((TextView) gateway.findViewById(R.id.tv_device_name)).getText().toString());
        // A label equal to the alarm_close string shows that the plug is off.
        assertEquals(gateway.getString(R.string.alarm_close), ((TextView) gateway.findViewById(R.id.tv_switch_0)).getText().toString());
    }
}
