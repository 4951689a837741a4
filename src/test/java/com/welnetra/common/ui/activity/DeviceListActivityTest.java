package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B5: the cloud's catalogue: a gateway picked goes on to scanning a gateway of that type, a door sensor to the page that adds it to my gateway. */
    @Test
    public void pickedGatewayIsScannedAndSensorJoinsMyGateway() throws Exception {
        cloud.login("13800000145");
        Bound.device(cloud, "GW-1", "GW");
        DeviceListActivity screen = Screens.open(DeviceListActivity.class);
        RecyclerView catalogue = screen.findViewById(R.id.recycler_view_content);
        until(() -> catalogue.getAdapter().getItemCount() > 0 && screen.gatewayInfo != null);
        screen.titleList.measure(0, 0);
        screen.titleList.layout(0, 0, 300, 1920);
        assertEquals("摄像机", ((TextView) screen.titleList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        tap(catalogue, screen, "GW");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW", next.getStringExtra("device_type_str"));
        assertEquals(DeviceModel.GW5, DeviceBindChecker.getInstance().getDeviceInfo());

        tap(catalogue, screen, "G-MC");
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiClient2.getInstance().gatewayChildUrl + "G-MC&pid=GW-1", next.getStringExtra("intent_string"));
    }

    /** Taps the catalogue's entry of this type. */
    static void tap(RecyclerView catalogue, DeviceListActivity screen, String type) {
        int position = 0;
        while (!type.equals(screen.contents.get(position).get("device_type"))) position++;
        catalogue.scrollToPosition(position);
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 1920);
        catalogue.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
