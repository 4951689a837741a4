/*
 * Shows and controls a roller shutter child device through a percentage label, a vertically
 * shifted curtain image and a vertical seek bar. On every onResume the code fetches the reverse
 * flag first, and only after that succeeds does it query open_pct, so the reverse mapping is known
 * before the position is drawn. Commands go out as SET_GATEWAY_DEVICE_STATUS, either
 * motor_direction from the nav view or open_pct from the seek bar. Pushed G_DEVICECHANGE messages
 * arrive through a NotifyService listener, registered in initListeners and removed in onDestroy,
 * and update the same views. reverse swaps how the device's open_pct maps to the displayed values.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.Vertical_SeekBar;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 卷帘详情
 */
public class RollerShutterActivity extends BaseActivity implements NavView.CheckedChangeListener, Vertical_SeekBar.OnSlideChangeListener {

    /**
     * Kept in a field so that the same instance is registered and later unregistered.
     */
    private final NotifyService.NotifyListener notifyListener = this::onDeviceMessage;

    public DeviceBean deviceBean;

    public ImageView curtainImage;
    public TextView progressText;
    public CommonNavBar navBar;
    public Vertical_SeekBar seekBar;
    public NavView navView;

    /**
     * Pixel height of the decoded curtains_updown bitmap, used to turn percentages into a
     * translation distance.
     */
    public int fullHeight;
    /**
     * Last known device value, used in updateFromMap to skip pushes that repeat it.
     */
    public int openPct;
    /**
     * Last progress reported by onSlideChanged; onSlideFinished reads this field rather than its
     * own argument.
     */
    public int progress;
    public Map<String, Object> deviceItem;

    /** 是否反向设置 */
    public boolean reverse = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_roller_shutter;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    /**
     * 刷新设备状态
     */
    public final void refreshStatus() {
        // showLoading is posted to the nav bar's message queue instead of being called directly.
        navBar.post(this::showLoading);
        ApiClient2.getInstance().getReverse("RollerShutterActivity", deviceBean.getChildDeviceId(),
                response -> fetchReverse(response));
    }

    private void fetchReverse(ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> onReverseFetched(response, status));
    }

    private void onReverseFetched(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            String reverseStr = MapUtils.getString(resultMap, "reverse");
            // Only the string "0" turns on reverse; any other value, including a missing one,
            // turns it off.
            reverse = "0".equals(reverseStr);
            // The position is queried only after the reverse flag is known, because drawing the
            // position depends on it.
            fetchDeviceInfo();
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void initViews() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Unchecked cast; the map must contain "device_name" for the title.
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_icon_setup,  (String)deviceItem.get("device_name"));
        navBar.setOnNavBarClick(this::handleNavBarClick);
        navView = ViewFinder.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
        progressText = ViewFinder.getView(R.id.tv_progress);
        curtainImage = ViewFinder.getView(R.id.iv_curtains_updown);
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // The bitmap is decoded here only to read its height from the options.
        BitmapFactory.decodeResource(getResources(), R.drawable.curtains_updown, mOptions);
        fullHeight = mOptions.outHeight;
        seekBar = ViewFinder.getView(R.id.Vertical_SeekBar);
        // Starts at 100 until the real position arrives.
        seekBar.setProgress(100);
        seekBar.setOnSlideChangeListener(this);
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(RollerShutterActivity.this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("USE_PERMISSION_INDEX", reverse);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void initListeners() {
        BaseContext.instance.registerListener(notifyListener);
    }

    @Override
    public void onClick(View v) {}

    /**
     * 获取设备信息
     */
    public void fetchDeviceInfo() {
        showLoading();
        List<String> params = Arrays.asList("open_pct");
        String getCommand = CommandBuilder.buildQuery(deviceBean.getChildDeviceId(), params);
        ApiClient2.getInstance().queryDevice("RollerShutterActivity", deviceBean.getCameraId(), getCommand,
                response -> fetchOpenPct(response));
    }

    private void fetchOpenPct(ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> onOpenPctFetched(response, status));
    }

    private void onOpenPctFetched(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            String pct = MapUtils.getString(resultMap, "open_pct");
            // A missing or empty value leaves the views and openPct unchanged.
            if (TextUtils.isEmpty(pct)) return;
            openPct = Integer.valueOf(pct);
            // For pct "30" without reverse, the label shows 30%, the image moves up by 70/100 of
            // fullHeight and the seek bar goes to 70. With reverse, the label shows 70%, the image
            // moves up by 30/100 and the seek bar goes to 30.
            ViewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, reverse ? 100 - Integer.valueOf(pct) : pct) + "%");
            curtainImage.setTranslationY(-(reverse ? Float.valueOf(pct) : 100 - Float.valueOf(pct)) / 100 * fullHeight);
            seekBar.setProgress(reverse ? Integer.valueOf(pct) : 100 - Integer.valueOf(pct));
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * 单选按钮点击事件
     * @param index 0-下（反向时上），1-停止，2-上（反向时下），3-定时
     * @param isCheck 是否选中
     */
    @Override
    public void onCheckedChanged(int index, boolean isCheck) {
        // Index 0 and index 2 send "down" and "up"; reverse swaps the two words.
        if (index == 0) {
            sendMotorCommand(index,"motor_direction",reverse?"up":"down");
        } else if (1 == index) {
            sendMotorCommand(index,"motor_direction","stop");
        } else if (2 == index) {
            sendMotorCommand(index,"motor_direction",reverse?"down":"up");
        } else if (3 == index) {
            Intent intent = new Intent(RollerShutterActivity.this, TimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }
    }

    public void sendMotorCommand(int index, String type, String value) {
        showLoading();
        // The keys "device_id" and the given type are paired with the child device id and the
        // value.
        String params = CommandBuilder.buildCommand("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", type},deviceBean.getChildDeviceId(), value);
        ApiClient2.getInstance().sendCommand("RollerShutterActivity", deviceBean.getCameraId(), params, response -> setCheckAsync(index,value,response));
    }

    private void setCheckAsync(int index, String value, ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> onCheckResult(index, value, status));
    }

    private void onCheckResult(int index, String value, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // The button at index is set checked only when the value sent is exactly "1".
            navView.setCheck(index, "1".equals(value));
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * 滑动条完成事件
     */
    @Override
    public void onSlideFinished(Vertical_SeekBar seekBar, int progress) {
       // Worked example: progress 70 without reverse sends open_pct 30, and with reverse sends 70.
       // The command is tagged with index 0.
       int pct= reverse? this.progress:100-this.progress;
        sendMotorCommand(0, "open_pct", pct+"");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 updates reverse, and a missing extra defaults to true.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 100) {
            reverse = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
        }
    }

    /**
     * 滑动条进度变化
     */
    @Override
    public void onSlideChanged(Vertical_SeekBar seekBar, int progress) {
        this.progress = progress;
        // The label always shows 100 minus progress, whatever reverse is. With fullHeight 450,
        // fullHeight / 100 truncates to 4, so progress 70 moves the image up 280 px.
        progressText.setText((100 - progress) + "%");
        int dis = progress * (fullHeight / 100);
        curtainImage.setTranslationY(-dis);
    }

    /**
     * 设备状态订阅
     */
    public final void onDeviceMessage(String msg) {
        Logger.info("RollerShutterActivity", "msg: " + msg);
        try {
            Map<String, Object> map = JsonUtils.parseMap(msg);
            Object type = map.get("type");
            // Messages of any other type are ignored.
            if (!"G_DEVICECHANGE".equals(type)) return;
            Map<String, Object> data = (Map<String, Object>) map.get("data");
            if (data == null || data.isEmpty()) return;
            updateFromMap(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新设备信息
     */
    public final void updateFromMap(Map<String, Object> data) {
        // The value must be a String for this cast.
        String pct = (String) data.get("open_pct");
        if (TextUtils.isEmpty(pct)) return;
        // Skips a push that matches the current openPct, for example "40" when openPct is 40.
        if (pct.equals(String.valueOf(openPct))) return;
        openPct = Integer.valueOf(pct);
        // Uses the same mapping as onOpenPctFetched.
        curtainImage.setTranslationY(-(reverse ? Float.valueOf(pct) : 100 - Float.valueOf(pct)) / 100 * fullHeight);
        ViewFinder.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, reverse ? 100 - Integer.valueOf(pct) : pct) + "%");
        seekBar.setProgress(reverse ? Integer.valueOf(pct) : 100 - Integer.valueOf(pct));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initListeners, so no more pushes reach this destroyed
        // screen.
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
