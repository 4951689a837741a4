package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.online;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.MonthDateView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.device.model.DeviceModel;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The thermometer under the gateway shows the temperature and humidity it reports. */
    @Test
    public void showsTemperatureAndHumidity() throws Exception {
        cloud.login("13800000112");
        cloud.call("sendCommand", "device_id", "TH-1", "command", "{\"sensor_t\":\"23.5\",\"sensor_h\":\"41\"}"); // the thermometer reports its readings
        SensorActivity screen = Screens.open(SensorActivity.class, "intent_bean", child("TH-1", DeviceModel.GTE), "DEVICE_ITEM", online());
        TextView temperature = screen.findViewById(R.id.tv_attr_temperature_value);
        until(() -> "23.5".contentEquals(temperature.getText()));
        assertEquals("41", ((TextView) screen.findViewById(R.id.tv_attr_humidity_value)).getText().toString());
    }

    /** The scene switch's second key is named, and the name comes back when the switch is opened again. */
    @Test
    public void sceneSwitchKeyIsNamed() throws Exception {
        cloud.login("13800000137");
        SensorActivity screen = Screens.open(SensorActivity.class, "intent_bean", child("SK-1", DeviceModel.GSK4), "DEVICE_ITEM", online());
        screen.findViewById(R.id.iv_edit_btn_2).performClick();
        screen.inputDialog.setText(R.id.add_camera_id_edt, "Night");
        screen.inputDialog.getView(R.id.MessageDialog_RightBtn).performClick();
        TextView label = screen.findViewById(R.id.tv_name_2);
        until(() -> "Night".contentEquals(label.getText())); // the cloud took it

        SensorActivity again = Screens.open(SensorActivity.class, "intent_bean", child("SK-1", DeviceModel.GSK4), "DEVICE_ITEM", online());
        TextView name = again.findViewById(R.id.tv_name_2);
        until(() -> "Night".contentEquals(name.getText()));
    }

    /** The door sensor's events are listed under a header for each day; the day picked in the calendar lists its own alone. */
    @Test
    public void eventsAreListedByDay() throws Exception {
        cloud.login("13800000138");
        SmartGatewayCfgActivityTest.subscribe();
        SmartGatewayCfgActivityTest.pair(cloud, "GW-1", "DOOR-1", DeviceModel.GMC.getDeviceTAG());
        LocalDate today = LocalDate.now();
        for (String at : new String[]{today + " 10:00:00", today + " 09:00:00", today.minusDays(1) + " 23:00:00"}) cloud.cloud.event("DOOR-1", at, "Door opened");
        SensorActivity screen = Screens.open(SensorActivity.class, "intent_bean", child("DOOR-1", DeviceModel.GMC), "DEVICE_ITEM", online());
        until(() -> screen.adapter.getData().size() == 5); // day, 2 events, day, 1 event

        screen.findViewById(R.id.tv_sel_time).performClick(); // the calendar opens on this month
        MonthDateView month = screen.datePicker.monthView;
        month.layout(0, 0, 700, 600);
        int cell = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + today.getDayOfMonth() - 1; // Sunday first
        month.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell % 7 * 100 + 50, cell / 7 * 100 + 50, 0));
        month.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell % 7 * 100 + 50, cell / 7 * 100 + 50, 0));
        until(() -> screen.adapter.getData().size() == 3); // today, 2 events
    }
}
