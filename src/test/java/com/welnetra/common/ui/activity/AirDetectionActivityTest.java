package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.frame.core.util.MapUtils;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AirDetectionActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** B40: an air sensor shared with the user is in their devices; they leave it, and it is shared no more, for them and its owner. */
    @Test
    public void sharedSensorIsLeft() throws Exception {
        cloud.login("13800000133");
        FamilyListActivityTest.share(Bound.device(cloud, "AIR-1", "HUA6"), "13800000134", "Ann");
        cloud.login("13800000134");
        DeviceBean sensor = MapUtils.getBeanList(cloud.call("getDeviceList"), "data", DeviceBean.class).get(0);
        assertEquals("1", sensor.getShare());
        AirDetectionActivity screen = Screens.open(AirDetectionActivity.class, "intent_bean", sensor);
        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(((List<?>) cloud.call("getDeviceList").get("data")).isEmpty());
        cloud.login("13800000133");
        assertTrue(((List<?>) cloud.call("list/share").get("data")).isEmpty());
    }

    /** E25: the sensor's readings are shown, HCHO and TVOC scaled from thousandths. */
    @Test
    public void readingsAreShown() throws Exception {
        cloud.login("13800000140");
        cloud.call("sendCommand", "device_id", "AIR-1", "command", "{\"sensor_pm25\":\"35\",\"sensor_co2\":\"600\","
                + "\"sensor_hcho\":\"85\",\"sensor_voc\":\"1234\",\"sensor_t\":\"24\",\"sensor_h\":\"50\"}");
        AirDetectionActivity screen = Screens.open(AirDetectionActivity.class, "intent_bean", Screens.device("AIR-1", "HUA6"));
        TextView pm25 = screen.findViewById(R.id.tv_pm25_sum);
        until(() -> "35".contentEquals(pm25.getText()));
        assertEquals("0.085", ((TextView) screen.findViewById(R.id.tv_hcho_sum)).getText().toString());
        assertEquals("1.23", ((TextView) screen.findViewById(R.id.tv_tvoc_sum)).getText().toString());
    }
}
