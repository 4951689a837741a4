/*
 * Checks the scene-switch list against the fake cloud. The user owns a gateway, a G-S-K4 key
 * switch and a G-MC door device, and the list must hold only the switch. The test waits for one
 * row and for the loading dialog to be gone. It then lays out the list and reads the name and
 * online text from the first holder.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SceneSwitchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The bound scene switch is listed by name and state, the gateway's other devices are not, and the loading closes. */
    @Test
    public void boundSceneSwitchIsListed() throws Exception {
        cloud.login("13800000179");
        cloud.call("addCamera", "device_id", "GW-1", "device_name", "Gateway", "device_type", "GW");
        cloud.call("addCamera", "device_id", "SS-1", "device_name", "Hall keys", "device_type", "G-S-K4");
        cloud.call("addCamera", "device_id", "DOOR-1", "device_name", "Door", "device_type", "G-MC");
        SceneSwitchActivity screen = Screens.open(SceneSwitchActivity.class);
        RecyclerView list = screen.listView.recyclerView;
        until(() -> screen.adapter.getData().size() == 1);
        // The loading dialog is held on the DialogHelper singleton, so the wait reads its field
        // rather than anything on the screen.
        until(() -> DialogHelper.getInstance().loadingDialog == null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns a holder only once the list has been laid out,
        // hence the measure and layout first.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hall keys", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(screen.getString(R.string.online), ((TextView) row.findViewById(R.id.tv_online_status)).getText().toString());
    }
}
