/*
 * Draws a day of sensor history for one device as line charts: either the one indicator chosen by
 * "DATA_TYPE" or, when the type is 0, all six. initViews reads the intent and sets up the first
 * chart, calling initCharts for the other five when the type is 0; loadData then fetches the
 * current day. The date can be changed with the previous and next buttons or a calendar dialog,
 * and each change refetches through requestChartData, handleChartResponse and showChartData.
 * dayOffset holds the shown day relative to today, so the buttons step from the day last chosen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.StatisticalChartView;

import app.frame.core.net.ApiResponse;
import app.frame.core.ResultCodes;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.touch.AirIndicator;
import app.device.touch.SensorData;
import app.dialog.CalendarDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AirStatisticalChartActivity extends BaseActivity implements CalendarDialog.CalendarCallback {

    public CommonNavBar navBar;
    public CalendarDialog datePicker;
    public DeviceBean deviceBean;
    /**
     * Days from today to the shown date: 0 for today, negative for the past. The next button never
     * lets it rise above 0.
     */
    public int dayOffset = 0;
    public int chartType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_air_statistical_chart;
    }

    @Override
    public void initViews() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        chartType = getIntent().getIntExtra("DATA_TYPE", 0);
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.history_record));
        navBar.setOnNavBarClick(this::onNavBarClick);
        datePicker = new CalendarDialog(this);
        viewFinder.setOnClickListener(R.id.device_calendar, this);
        viewFinder.setOnClickListener(R.id.ib_last_date, this);
        viewFinder.setOnClickListener(R.id.ib_next_date, this);
        viewFinder.setText(R.id.device_calendar, DateUtils.getToday());
        // pmChart serves every mode. It shows the chosen indicator, or PM2.5 when the type is 0 or
        // outside 1 to 6.
        pmChart = viewFinder.getView(R.id.sc_view_pm);
        pmChart.setType(1 == chartType ? AirIndicator.PM25 :
                2 == chartType ? AirIndicator.CO2 :
                        3 == chartType ? AirIndicator.HCHO :
                                4 == chartType ? AirIndicator.TVOC :
                                        5 == chartType ? AirIndicator.TEMPERA :
                                                6 == chartType ? AirIndicator.HUMID : AirIndicator.PM25);
        // The other five chart fields stay null unless the type is 0, so each later use of them
        // sits behind the same check.
        if (chartType == 0) {
            initCharts();
        }
    }

    /**
     * Only pmChart is set in every mode; the other five are assigned only in initCharts.
     */
    public StatisticalChartView pmChart;
    public StatisticalChartView co2Chart;
    public StatisticalChartView hchoChart;
    public StatisticalChartView tvocChart;
    public StatisticalChartView temperaChart;
    public StatisticalChartView humidityChart;


    public final void initCharts() {
        // The extra charts are made visible here, so for a single type they keep whatever
        // visibility the layout gives them.
        co2Chart = viewFinder.getView(R.id.sc_view_co2);
        co2Chart.setVisibility(View.VISIBLE);
        co2Chart.setType(AirIndicator.CO2);
        hchoChart = viewFinder.getView(R.id.sc_view_hcho);
        hchoChart.setVisibility(View.VISIBLE);
        hchoChart.setType(AirIndicator.HCHO);
        tvocChart = viewFinder.getView(R.id.sc_view_tvoc);
        tvocChart.setVisibility(View.VISIBLE);
        tvocChart.setType(AirIndicator.TVOC);
        temperaChart = viewFinder.getView(R.id.sc_view_tempera);
        temperaChart.setVisibility(View.VISIBLE);
        temperaChart.setType(AirIndicator.TEMPERA);
        humidityChart = viewFinder.getView(R.id.sc_view_humidity);
        humidityChart.setVisibility(View.VISIBLE);
        humidityChart.setType(AirIndicator.HUMID);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {

        }
    }

    public final void requestChartData(String camaraId, long timeInMillis) {
        showLoading();
        // The time is sent as a string. The reply comes back on a callback and passes through
        // handleResponse before reaching showChartData.
        ApiClient2.getInstance().getSensorHistory("AirStatisticalChartActivity", camaraId, String.valueOf(timeInMillis), (response -> {
            handleChartResponse(response);
        }));
    }

    private void handleChartResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (status -> {
            showChartData(response, status);
        }));
    }

    private void showChartData(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, String> max = MapUtils.getMap(response.getResultMap(), "max");
            Map<String, String> min = MapUtils.getMap(response.getResultMap(), "min");
            // An empty "max" map is treated as no data for the day. Each created chart is cleared
            // and a tip shown, so the lines of the previous day do not stay on screen.
            if (max.isEmpty()) {
                pmChart.setData(new ArrayList<>());
                // 其余图表只在显示全部类型时创建
                if (chartType == 0) {
                    co2Chart.setData(new ArrayList<>());
                    hchoChart.setData(new ArrayList<>());
                    tvocChart.setData(new ArrayList<>());
                    temperaChart.setData(new ArrayList<>());
                    humidityChart.setData(new ArrayList<>());
                }
                showToast(getString(R.string.no_data_tips));
                return;
            }
            // The same list of log entries is passed to every chart; the charts differ only in the
            // type and axis bounds set on them.
            ArrayList<SensorData> data = MapUtils.getList(response.getResultMap(), "logs", SensorData.class);

            pmChart.setType(1 == chartType ? AirIndicator.PM25 :
                    2 == chartType ? AirIndicator.CO2 :
                            3 == chartType ? AirIndicator.HCHO :
                                    4 == chartType ? AirIndicator.TVOC :
                                            5 == chartType ? AirIndicator.TEMPERA :
                                                    6 == chartType ? AirIndicator.HUMID : AirIndicator.PM25);
            // Only a temperature chart gets a lower Y bound, taken from the day's minimum
            // "sensor_t". Other types set only the upper bound.
            if (5 == chartType) {

                pmChart.setCoordinateMinY(Integer.valueOf(min.get("sensor_t")));

            }

            // The upper Y bound is the day's maximum for the field the type selects, for example
            // "sensor_co2" for type 2. A missing key makes Float.valueOf throw.
            pmChart.setCoordinateY(Float.valueOf(max.get(1 == chartType ? "sensor_pm25" :
                    2 == chartType ? "sensor_co2" :
                            3 == chartType ? "sensor_hcho" :
                                    4 == chartType ? "sensor_voc" :
                                            5 == chartType ? "sensor_t" :
                                                    6 == chartType ? "sensor_h" : "sensor_pm25")));

            pmChart.setData(data);

            if (chartType == 0) {
                co2Chart.setCoordinateY(Float.valueOf(max.get("sensor_co2")));
                co2Chart.setData(data);

                hchoChart.setCoordinateY(Float.valueOf(max.get("sensor_hcho")));
                hchoChart.setData(data);

                tvocChart.setCoordinateY(Float.valueOf(max.get("sensor_voc")));
                tvocChart.setData(data);


                temperaChart.setCoordinateY(Float.valueOf(max.get("sensor_t")));
                temperaChart.setCoordinateMinY(Integer.valueOf(min.get("sensor_t")));
                temperaChart.setData(data);

                humidityChart.setCoordinateY(Float.valueOf(max.get("sensor_h")));
                humidityChart.setData(data);
            }
        } else {
            showToast(status.getMessage());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_calendar) {
            // The callback is set each time the dialog opens. onDateSelected then updates the
            // text, dayOffset and the data.
            datePicker.show();
            datePicker.setCallback(this);
        } else if (v.getId() == R.id.ib_last_date) {
            // The offset counts from the current clock, so one tap from offset 0 shows yesterday.
            // The request uses midnight of that day, parsed back from the formatted text.
            dayOffset -= 1;
            String lastStr = DateUtils.format(DateUtils.addDays(new Date(System.currentTimeMillis()), dayOffset), "yyyy-MM-dd");
            viewFinder.setText(R.id.device_calendar, lastStr);
            long timeInMillis = DateUtils.toTimestamp(lastStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            requestChartData(deviceBean.getCameraId(), timeInMillis);
        } else if (v.getId() == R.id.ib_next_date) {
            dayOffset += 1;
            Date tmpDate = DateUtils.addDays(new Date(System.currentTimeMillis()), dayOffset);
            // A forward step is refused when the new day lies after now, and the offset is put
            // back. From offset -1 the next day is today, built from an earlier clock read and so
            // not later, so it is allowed; from offset 0, tomorrow is rejected.
            if (tmpDate.getTime() > System.currentTimeMillis()) {
                dayOffset -= 1;
                ToastUtils.show(getString(R.string.date_after));
                return;
            }
            String tmpStr = DateUtils.format(tmpDate, "yyyy-MM-dd");
            viewFinder.setText(R.id.device_calendar, tmpStr);
            long timeInMillis = DateUtils.toTimestamp(tmpStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            requestChartData(deviceBean.getCameraId(), timeInMillis);
        }
    }

    @Override
    public void loadData() {
        // The first load sends the current time divided by 1000, not a day-start timestamp built
        // through toTimestamp.
        requestChartData(deviceBean.getCameraId(), DateUtils.currentTimeMillis() / 1000L);
    }

    @Override
    public void onAllSelected() {

    }

    @Override
    public void onRangeSelected(int days) {

    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        viewFinder.setText(R.id.device_calendar, year + "-" + month + "-" + day);
        Calendar picked = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so the month is lowered by one. The time of day stays that
        // of now, so the difference to today is close to whole days.
        picked.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        // Rounding absorbs the few milliseconds between the two getInstance calls. A date picked
        // two days back gives about -172800000 ms, and dividing by 86400000 gives -2.
        dayOffset = (int) Math.round((picked.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        long timeInMillis = DateUtils.toTimestamp(year + "-" + month + "-" + day + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        requestChartData(deviceBean.getCameraId(), timeInMillis);
    }
}
