package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;
import com.welnetra.common.widget.StatisticalChartView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AirStatisticalChartActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** What the chart view holds: its points ("datas") or the top of its axis ("coordinateY"). */
    private static Object chart(AirStatisticalChartActivity screen, String field) {
        try {
            Field f = StatisticalChartView.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(screen.pmChart);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sensor reports a reading to the cloud (as the device does). */
    private void report(String pm25) throws Exception {
        cloud.call("sendCommand", "device_id", "AIR-1", "command", "{\"sensor_pm25\":\"" + pm25 + "\",\"sensor_co2\":\"600\","
                + "\"sensor_hcho\":\"85\",\"sensor_voc\":\"1234\",\"sensor_t\":\"24\",\"sensor_h\":\"50\"}");
    }

    private AirStatisticalChartActivity openPm25Chart() {
        AirDetectionActivity air = Screens.open(AirDetectionActivity.class, "intent_bean", Screens.device("AIR-1", "HUA6"));
        air.findViewById(R.id.rl_pm).performClick();
        return Robolectric.buildActivity(AirStatisticalChartActivity.class, shadowOf(air).getNextStartedActivity()).setup().get();
    }

    /** Today's two PM2.5 readings are charted from the air sensor's screen, the axis topped at the higher. */
    @Test
    public void todaysReadingsAreCharted() throws Exception {
        cloud.login("13800000307");
        report("35");
        report("80");
        AirStatisticalChartActivity chart = openPm25Chart();
        until(() -> chart(chart, "datas") != null && ((List<?>) chart(chart, "datas")).size() == 2);
        assertEquals(80f, (float) chart(chart, "coordinateY"), 0f);
    }

    /** A day without readings empties the chart and says so; stepping forward again brings today's back. */
    @Test
    public void dayWithoutReadingsEmptiesTheChart() throws Exception {
        cloud.login("13800000308");
        report("35");
        AirStatisticalChartActivity chart = openPm25Chart();
        until(() -> chart(chart, "datas") != null && ((List<?>) chart(chart, "datas")).size() == 1);
        chart.findViewById(R.id.ib_last_date).performClick();
        until(() -> ((List<?>) chart(chart, "datas")).isEmpty());
        assertEquals(chart.getString(R.string.no_data_tips), ShadowToast.getTextOfLatestToast());

        chart.findViewById(R.id.ib_next_date).performClick();
        until(() -> ((List<?>) chart(chart, "datas")).size() == 1);
    }
}
