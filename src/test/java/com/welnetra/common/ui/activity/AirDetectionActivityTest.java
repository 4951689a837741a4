/*
 * Checks the air sensor screen's readings. One sendCommand sets the readings of AIR-1, and the
 * screen is opened for that device. Its PM2.5 text is polled until it shows 35, and then the
 * scaled HCHO and TVOC values are read.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AirDetectionActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The sensor's readings are shown, HCHO and TVOC scaled from thousandths. */
    @Test
    public void readingsAreShown() throws Exception {
        cloud.login("13800000140");
        cloud.call("sendCommand", "device_id", "AIR-1", "command", "{\"sensor_pm25\":\"35\",\"sensor_co2\":\"600\","
                + "\"sensor_hcho\":\"85\",\"sensor_voc\":\"1234\",\"sensor_t\":\"24\",\"sensor_h\":\"50\"}");
        AirDetectionActivity screen = Screens.open(AirDetectionActivity.class, "intent_bean", Screens.device("AIR-1", "HUA6"));
        TextView pm25 = screen.findViewById(R.id.tv_pm25_sum);
        // PM2.5 is shown as sent, with no scaling, so 35 appears as 35.
        until(() -> "35".contentEquals(pm25.getText()));
        // sensor_hcho is in thousandths, so 85 gives 85/1000 = 0.085.
        assertEquals("0.085", ((TextView) screen.findViewById(R.id.tv_hcho_sum)).getText().toString());
        // sensor_voc 1234 in thousandths is 1.234, shown to two decimal places as 1.23.
        assertEquals("1.23", ((TextView) screen.findViewById(R.id.tv_tvoc_sum)).getText().toString());
    }
}
