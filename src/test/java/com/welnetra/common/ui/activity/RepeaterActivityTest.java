package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.BindCommunicationGatewayActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class RepeaterActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The bar shows the repeater's name; its add button opens the sensor choice and its settings button the device settings, both for this repeater. */
    @Test
    public void repeaterOpensSensorChoiceAndSettings() throws Exception {
        cloud.login("13800000176");
        RepeaterActivity screen = Screens.open(RepeaterActivity.class, "intent_bean", Bound.device(cloud, "REP-1", "G-ZJ"));
        assertEquals("REP-1", ((TextView) screen.findViewById(R.id.NavBar_Title)).getText().toString());
        ViewGroup icons = (ViewGroup) screen.findViewById(R.id.NavBar_RightFirst).getParent();
        icons.getChildAt(1).performClick(); // the add icon beside the settings icon
        SelectSensorActivity sensors = next(screen, SelectSensorActivity.class);
        assertEquals("REP-1", sensors.deviceBean.getCameraId());

        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(100, settings.requestCode);
        assertEquals("REP-1", ((DeviceBean) settings.intent.getSerializableExtra("intent_bean")).getCameraId());
    }

    /** A sensor of the catalogue is offered, and picking it opens the web add flow for its type on this device. */
    @Test
    public void pickedSensorOpensTheWebAddFlow() throws Exception {
        cloud.login("13800000177");
        SelectSensorActivity screen = Screens.open(SelectSensorActivity.class, "intent_bean", Bound.device(cloud, "REP-1", "G-ZJ"));
        until(() -> screen.sensorAdapter.getData().size() == 17); // the gateway's sensors and switches, no camera
        screen.sensorList.recyclerView.measure(0, 0);
        screen.sensorList.recyclerView.layout(0, 0, 1080, 1920);
        TextView sensor = screen.sensorList.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_device_name);
        assertEquals("门磁", sensor.getText().toString());
        ((android.view.View) sensor.getParent()).performClick();

        BrowserActivity browser = next(screen, BrowserActivity.class);
        assertEquals(ApiClient2.getInstance().browserUrl + "G-MC&pid=REP-1", shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** The cloud's refusal of the sensor list is shown to the user. */
    @Test
    public void refusedSensorListIsShown() throws Exception {
        Screens.open(SelectSensorActivity.class, "intent_bean", Screens.device("REP-1", "G-ZJ")); // nobody logged in
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
    }
}
