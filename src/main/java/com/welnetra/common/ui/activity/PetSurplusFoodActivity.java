/*
 * Shows and adjusts two food weights of a pet feeder: the remaining food weight and the
 * empty-bucket (callback) weight. Each onResume reruns loadWeights, which queries both values in
 * one request and writes each non-empty one into its row with a "g" suffix. Tapping the
 * empty-bucket row opens a wheel dialog, and the chosen value is sent to the device as a
 * callback_weight set command. The reset button sends a reset-weight action. Each request shows
 * the loading indicator first, and its callback dismisses it before checking the result.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.dialog.WheelSelectDialog;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

/**
 * 剩余食物
 */
public class PetSurplusFoodActivity extends BaseActivity implements WheelSelectDialog.WheelSelectListener {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;
    public WheelSelectDialog weightDialog;
    /**
     * Holds the last wheel pick. It is stored before the set command is sent and is kept even if
     * the device rejects the command.
     */
    public int callbackWeight = 0;
    public String className = PetSurplusFoodActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_surplus_food;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    public final void loadWeights() {
        showLoading();
        // Both properties are requested in one query, so a single response fills both rows.
        String commands = CommandBuilder.buildQuery("food_weight", "callback_weight");
        ApiClient2.getInstance().getDeviceParams(className, deviceBean.getCameraId(), commands, res -> fetchFoodWeight(res));
    }

    private void fetchFoodWeight(ApiResponse res) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(res, resultStatus -> onFoodWeightLoaded(res, resultStatus));
    }

    private void onFoodWeightLoaded(ApiResponse res, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String foodWeight = MapUtils.getString(res.getResultMap(), "food_weight");
            // An empty value leaves the row's earlier text in place; for example, a response with
            // no food_weight keeps whatever that row showed before.
            if (!StringUtils.isEmpty(foodWeight)) {
                ((EntryView) viewFinder.getView(R.id.ev_food_weight)).setRightText(foodWeight + "g");
            }
            String callbackWeightText = MapUtils.getString(res.getResultMap(), "callback_weight");
            if (!StringUtils.isEmpty(callbackWeightText)) {
                ((EntryView) viewFinder.getView(R.id.ev_empty_bucket)).setRightText(callbackWeightText + "g");
            }
        } else {
            // On this path the failure message goes through showToast, while the save and reset
            // paths use ToastUtils.
            showToast(resultStatus.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Nothing is loaded here; onResume does the loading, so the weights are queried again each
     * time the screen comes back to the foreground.
     */
    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.ev_empty_bucket) {
            weightDialog.show();
        } else if (resId == R.id.tv_btn_weight) {
            resetWeight(deviceBean.getCameraId());
        }
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.residue_feed));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                this.finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            }
        });
        // The dialog is built once and reused; picks reach onItemSelected through the listener set
        // here.
        weightDialog = new WheelSelectDialog(this);
        weightDialog.setTitle(getString(R.string.empty_bucket));
        weightDialog.setUnit(getString(R.string.weight));
        weightDialog.setWheelStyle(10);
        weightDialog.setListener(this);
        viewFinder.setOnClickListener(R.id.ev_empty_bucket, this);
        viewFinder.setOnClickListener(R.id.tv_btn_weight, this);
    }

    @Override
    public void onItemSelected(int position, String value) {
        // Integer.valueOf throws NumberFormatException for a non-numeric pick. A value such as
        // "35" is parsed and sent back as "35" in the set command.
        callbackWeight = Integer.valueOf(value);
        setDeviceProperty(deviceBean.getCameraId(), "callback_weight", String.valueOf(callbackWeight));
    }

    /**
     * The callback always writes the confirmed value into the empty-bucket row, whatever property
     * was passed in.
     */
    public void setDeviceProperty(String deviceId, String property, String value) {
        showLoading();
        String command = CommandBuilder.buildSet(property, value);
        ApiClient2.getInstance().setDeviceParams(className, deviceId, command, res -> saveCallbackWeight(value, res));
    }

    private void saveCallbackWeight(String value, ApiResponse res) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(res, resultStatus -> onCallbackWeightSaved(value, resultStatus));
    }

    private void onCallbackWeightSaved(String value, ResultCodes.ResultStatus resultStatus) {
        // The row shows the value that was sent, so a pick of 35 becomes "35g", without querying
        // the device again.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) viewFinder.getView(R.id.ev_empty_bucket)).setRightText(value + "g");
        } else {
            ToastUtils.show(resultStatus.getMessage());
        }
    }

    public void resetWeight(String deviceId) {
        showLoading();
        // Sends the feeder's reset-weight action rather than a property set. On success the food
        // weight row is set to "0g" locally, without a new query.
        ApiClient2.getInstance().setDeviceParams(className, deviceId, CommandBuilder.buildAction("SET_FEED_RESET_WEIGHT"), res -> resetFoodWeight(res));
    }

    private void resetFoodWeight(ApiResponse res) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(res, resultStatus -> onFoodWeightReset(resultStatus));
    }

    private void onFoodWeightReset(ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            ((EntryView) viewFinder.getView(R.id.ev_food_weight)).setRightText("0g");
        } else {
            ToastUtils.show(resultStatus.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWeights();
    }
}
