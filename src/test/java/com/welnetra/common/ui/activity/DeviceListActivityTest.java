package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B5: a gateway picked from the catalogue goes on to scanning a gateway of that type. */
    @Test
    public void pickedGatewayIsScanned() throws Exception {
        String uid = cloud.login("13800000145");
        cloud.cloud.add(uid, "device_categories", Map.of("cate_name", "Gateways",
                "type", List.of(Map.of("device_type", "GW", "cate_type", "Gateway", "guide_pic", ""))));
        DeviceListActivity screen = Screens.open(DeviceListActivity.class);
        RecyclerView catalogue = screen.findViewById(R.id.recycler_view_content);
        until(() -> catalogue.getAdapter().getItemCount() == 2); // the category's header and its gateway
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 1920);
        catalogue.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW", next.getStringExtra("device_type_str"));
        assertEquals(DeviceModel.GW5, DeviceBindChecker.getInstance().getDeviceInfo());
    }
}
