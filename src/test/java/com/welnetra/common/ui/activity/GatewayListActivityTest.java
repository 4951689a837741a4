package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GatewayListActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E1: the user's gateways are listed, and "scan to add" scans for a GK1 gateway. */
    @Test
    public void gatewaysAreListedAndScanAddsOne() throws Exception {
        cloud.login("13800000129");
        cloud.call("addGateway", "device_id", "GW-1", "device_name", "Hall");
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.GMC); // as DeviceList does for a child type
        GatewayListActivity screen = Screens.open(GatewayListActivity.class);
        RecyclerView gateways = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycleView)).recyclerView;
        until(() -> gateways.getAdapter() != null && gateways.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.NavBar_RightText).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceModel.GK1.getDeviceTAG(), next.getStringExtra("device_type_str"));
    }
}
