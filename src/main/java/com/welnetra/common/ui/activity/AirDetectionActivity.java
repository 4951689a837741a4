/*
 * Shows the latest readings of one air sensor device and grades each of six values into a level
 * with a matching background. The device arrives as the "intent_bean" extra in initIntentData,
 * which must run before initViews, loadData and any click handler, since all of them read
 * deviceBean. loadData requests the readings, handleSensorResponse passes the reply through
 * ApiClient2.handleResponse, and showSensorData fills the views. Tapping a reading opens
 * AirStatisticalChartActivity with a chart type from 1 to 6, while the nav bar either deletes a
 * shared device or opens its settings.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.database.DevicePwdDao;
import app.device.api.ApiClient2;
import app.device.api.LinkController;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;

import java.text.DecimalFormat;
import java.util.Map;

public class AirDetectionActivity extends BaseActivity {

    public CommonNavBar navBar;
    /**
     * Set by onClick from the tapped row and sent as "DATA_TYPE": 1 PM2.5, 2 CO2, 3 HCHO, 4 TVOC,
     * 5 temperature, 6 humidity, the same mapping AirStatisticalChartActivity turns into an
     * AirIndicator.
     */
    public int chartType = 0;
    public DeviceBean deviceBean;


    @Override
    public int getLayoutId() {
        return R.layout.activity_air_detection;
    }

    @Override
    public void initIntentData() {
        super.initData();
        setStatusBarColor(R.color.windows_bg);
        // If the extra is missing, deviceBean stays null and the later getCameraId, getShare and
        // getOnline calls throw NullPointerException.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        viewFinder.setOnClickListener(R.id.rl_pm, this);
        viewFinder.setOnClickListener(R.id.rl_co2, this);
        viewFinder.setOnClickListener(R.id.rl_hcho, this);
        viewFinder.setOnClickListener(R.id.rl_tvoc, this);
        viewFinder.setOnClickListener(R.id.rl_tempera, this);
        viewFinder.setOnClickListener(R.id.rl_hum, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_pm) {
            chartType = 1;
        }
        if (v.getId() == R.id.rl_co2) {
            chartType = 2;
        }
        if (v.getId() == R.id.rl_hcho) {
            chartType = 3;
        }
        if (v.getId() == R.id.rl_tvoc) {
            chartType = 4;
        }
        if (v.getId() == R.id.rl_tempera) {
            chartType = 5;
        }
        if (v.getId() == R.id.rl_hum) {
            chartType = 6;
        }
        // Every registered row reaches this point, so the chart always opens. Each of the six ids
        // sets its own type, so a value left from an earlier click is always replaced.
        Intent intent = new Intent(this, AirStatisticalChartActivity.class);
        intent.putExtra("intent_bean", deviceBean);
        intent.putExtra("DATA_TYPE", chartType);
        startActivity(intent);
    }

    /**
     * Reached from onConfirmDelete after the user confirms the dialog, which the nav bar only
     * offers for a shared device.
     */
    public void deleteInvite() {
        showLoading();
        // The locally stored device password is removed only after the server confirms the delete.
        ApiClient2.getInstance().deleteInvite("delInvite", deviceBean.getCameraId(), "", (result) -> handleDeleteResponse(result));
    }

    private void handleDeleteResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (status) -> handleDeleteResult(status));
    }

    private void handleDeleteResult(ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        // On success the camera link is torn down and the local password removed, then RESULT_OK
        // is returned to the starting activity. Any other status only shows its message and keeps
        // the screen open.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            LinkController.getInstance().destroyLink2(deviceBean.getCameraId());
            new DevicePwdDao(this).deleteDevicePwd(deviceBean.getCameraId());
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    @Override
    public void loadData() {
        requestSensorData();
    }


    /**
     * 从服务请求空气传感器数据
     */
    public final void requestSensorData() {
        showLoading();
        // The reply comes back through a callback. showSensorData dismisses the loading shown here
        // once handleResponse yields a status.
        ApiClient2.getInstance().getSensorData("SensorActivity", deviceBean.getCameraId(), (result -> {
            handleSensorResponse(result);
        }));
    }

    /**
     * 处理传感器数据请求的返回
     *
     * @param result
     */
    private void handleSensorResponse(ApiResponse result) {
        ApiClient2.getInstance().handleResponse(result, (status -> {
            showSensorData(result, status);
        }));
    }

    /**
     * 显示传感器数据
     *
     * @param apiResponse 服务返回的数据
     * @param status      请求结果
     */
    private void showSensorData(ApiResponse apiResponse, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, String> data = MapUtils.getMap(apiResponse.getResultMap(), "data");
            // An empty "data" map leaves every reading and level at its layout default.
            if (data.isEmpty()) return;
            viewFinder.setText(R.id.tv_pm25_sum, data.get("sensor_pm25"));
            viewFinder.setText(R.id.tv_co2_sum, data.get("sensor_co2"));
            // HCHO and TVOC arrive as integers in thousandths and are divided by 1000. A raw HCHO
            // of 85 shows as "0.085", while TVOC is fixed to two decimals, so a raw 450 shows as
            // "0.45".
            viewFinder.setText(R.id.tv_hcho_sum, String.valueOf(Integer.valueOf(data.get("sensor_hcho")) / 1000.0f));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            viewFinder.setText(R.id.tv_tvoc_sum, decimalFormat.format(Integer.valueOf(data.get("sensor_voc")) / 1000.0f));
            viewFinder.setText(R.id.tv_tempera_sum, data.get("sensor_t"));
            viewFinder.setText(R.id.tv_humid_sum, data.get("sensor_h"));

            // Each value is parsed again for grading. A missing or non-numeric field makes
            // Integer.valueOf throw NumberFormatException after some texts are already set.
            int pm25 = Integer.valueOf(data.get("sensor_pm25"));
            int co2 = Integer.valueOf(data.get("sensor_co2"));
            float hcho = Integer.valueOf(data.get("sensor_hcho")) / 1000.0f;
            float tcov = Integer.valueOf(data.get("sensor_voc")) / 1000.0f;
            int tempera = Integer.valueOf(data.get("sensor_t"));
            int humid = Integer.valueOf(data.get("sensor_h"));

            // Checks run from the highest threshold down, so the first bound exceeded wins. A
            // PM2.5 of 80 is above 75 but not above 100, giving mild pollution, and exactly 35
            // still counts as excellent.
            viewFinder.setText(R.id.tv_pm25_level, pm25 > 100 ? getString(R.string.se_pollution) :
                    pm25 > 75 ? getString(R.string.mild_pollution) :
                            pm25 > 35 ? getString(R.string.well) : getString(R.string.excellent));
            viewFinder.setBackgroundResource(R.id.tv_pm25_level, pm25 > 100 ? R.drawable.shape_air_sep_bg :
                    pm25 > 75 ? R.drawable.shape_air_mp_bg :
                            pm25 > 35 ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);


            viewFinder.setText(R.id.tv_co2_level, co2 > 2000 ? getString(R.string.se_pollution) :
                    co2 > 1500 ? getString(R.string.mild_pollution) :
                            co2 > 1000 ? getString(R.string.well) : getString(R.string.excellent));
            viewFinder.setBackgroundResource(R.id.tv_co2_level, co2 > 2000 ? R.drawable.shape_air_sep_bg :
                    co2 > 1500 ? R.drawable.shape_air_mp_bg :
                            co2 > 1000 ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);


            // HCHO has only three levels, with no "well" step. A value of 0.085 is above 0.08 and
            // gives mild pollution, and anything up to 0.08 is excellent.
            viewFinder.setText(R.id.tv_hcho_level, hcho > 0.1f ? getString(R.string.se_pollution) :
                    hcho > 0.08f ? getString(R.string.mild_pollution) : getString(R.string.excellent));
            viewFinder.setBackgroundResource(R.id.tv_hcho_level, hcho > 0.1f ? R.drawable.shape_air_sep_bg :
                    hcho > 0.08f ? R.drawable.shape_air_mp_bg : R.drawable.shape_air_exce_bg);


            viewFinder.setText(R.id.tv_tvoc_level, tcov > 1.0f ? getString(R.string.se_pollution) :
                    tcov > 0.6f ? getString(R.string.mild_pollution) :
                            tcov > 0.3f ? getString(R.string.well) : getString(R.string.excellent));
            viewFinder.setBackgroundResource(R.id.tv_tvoc_level, tcov > 1.0f ? R.drawable.shape_air_sep_bg :
                    tcov > 0.6f ? R.drawable.shape_air_mp_bg :
                            tcov > 0.3f ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);

            // Temperature text has five bands but its background only four. Both icy (5 to 18) and
            // chill (4 and below) use the excellent background, and 38 and above uses the severe
            // one.
            viewFinder.setText(R.id.tv_tempera_level, tempera > 37 ? getString(R.string.swel) :
                    tempera > 28 ? getString(R.string.torr) :
                            tempera > 18 ? getString(R.string.comfort) :
                                    tempera > 4 ? getString(R.string.icy) : getString(R.string.chill));
            viewFinder.setBackgroundResource(R.id.tv_tempera_level, tempera > 37 ? R.drawable.shape_air_sep_bg :
                    tempera > 28 ? R.drawable.shape_air_mp_bg :
                            tempera > 18 ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);

            // Humidity grades both ends: above 65 is damp, 41 to 65 comfort, 21 to 40 slightly
            // dry, and 20 and below dry. The backgrounds worsen toward the dry end, so 55 gives
            // comfort on the well background.
            viewFinder.setText(R.id.tv_humid_level, humid > 65 ? getString(R.string.damp) :
                    humid > 40 ? getString(R.string.comfort) :
                            humid > 20 ? getString(R.string.s_dry) : getString(R.string.drying_name));
            viewFinder.setBackgroundResource(R.id.tv_humid_level, humid > 65 ? R.drawable.shape_air_damp_bg :
                    humid > 40 ? R.drawable.shape_air_well_bg :
                            humid > 20 ? R.drawable.shape_air_mp_bg : R.drawable.shape_air_sep_bg);

        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void initViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // A device whose share flag is "1" gets a delete icon on the right, and any other device
        // gets the settings icon. onNavBarClick checks the same flag, so the icon and its action
        // stay in step.
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back,
                ("1".equals(deviceBean.getShare())) ? R.drawable.big_list_icon_delete_n : R.drawable.selector_setting_opera,
                deviceBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        // An online flag of "1" reads as online and "2" as sleeping; any other value, null
        // included, reads as offline.
        viewFinder.setText(R.id.tv_device_status, "1".equals(deviceBean.getOnline()) ? getString(R.string.online) :
                ("2".equals(deviceBean.getOnline()) ? getString(R.string.device_sleep) : getString(R.string.offline)));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            if ("1".equals(deviceBean.getShare())) {
                DialogHelper.getInstance().showConfirmDialog(AirDetectionActivity.this, getResources().getString(R.string.camera_delete_text),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure), false, (ret) -> onConfirmDelete(ret));
            } else {
                Intent intent = new Intent(this, CameraSettingsActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 100);
            }
        }


    }

    private void onConfirmDelete(DialogHelper.DialogResult dialogResult) {
        // Only the right, confirming button starts the delete; any other dialog result does
        // nothing.
        if (dialogResult == DialogHelper.DialogResult.RIGHT) {
            deleteInvite();
        }
    }
}
