/*
 * Puts a gateway, whose id comes from the "device_id" extra, into pairing mode, then lets the user
 * pick a discovered sub-device and bind it. initData sends SET_GATEWAY_DEVICE_MATCH_START with the
 * countdown length and registers for NotifyService pushes; if the start succeeds, a one-second
 * countdown begins. Every fifth tick polls GET_GATEWAY_FIND_DEVICE_LIST and merges new devices
 * into the list. At zero, matching stops and BindFailActivity replaces this screen. Pressing send
 * with a row selected stops the countdown and matching, checks whether that child is already bound
 * and, if not, sends SET_GATEWAY_DEVICE_ADD. A G_DEVICE_BIND push with status "1" then opens
 * SelectedSceneActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.GatewayDeviceSelectAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartGatewayCfgActivity extends BaseActivity implements NotifyService.NotifyListener {

    public CommonNavBar navBar;

    public RecyclerView recyclerView;
    public GatewayDeviceSelectAdapter selectAdapter;
    public List<Map<String, Object>> deviceList;
    /**
     * Seconds left in the pairing window; it starts at 120 and is also sent to the gateway as the
     * match "time", so both sides use the same length.
     */
    public int countdown = 120;
    public Handler handler = new Handler();
    public Runnable countdownTask = () -> tickCountdown();
    /**
     * When true, tickCountdown stops re-posting itself; pauseCountdown sets it and resumeCountdown
     * clears it.
     */
    public boolean paused = false;

    public String deviceId;
    public String deviceTypeStr;
    /**
     * Scratch flag reset for each incoming item in the merge loop of handleDeviceListResult.
     */
    public boolean isNewDevice = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_gateway_cfg;
    }

    @Override
    public void initData() {
        // startMatch posts through navBar, so initView must already have bound it.
        startMatch();
        BaseContext.instance.registerListener(this);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView() {
        deviceList = new ArrayList<>();
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.connect_wifi));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        // Send goes to onClick; handleDeviceListResult enables it once the first non-empty device
        // list arrives.
        ViewFinder.setOnClickListener(R.id.tv_send_wifi, this);

        deviceId = getIntent().getStringExtra("device_id");
        deviceTypeStr = getIntent().getStringExtra("device_type");
        initList();
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_TEXT) {

        }
    }

    //倒计时
    public final void tickCountdown() {
        Logger.i("DeviceNetCfgActivity", "polling");
        // The label shows the value before the decrement. Starting at 120, the first tick shows
        // "120s" and leaves 119, so polls fire when the count reaches 115, 110 and so on down to
        // 0, which is 24 polls about five seconds apart.
        ViewFinder.setText(R.id.tv_second, countdown+"s");
        countdown--;
        if ((countdown % 5) == 0) {
            //每5秒查询一次发现的设备
            findDevices();
        }

        if (!paused) {
            // The next tick is posted before the timeout check; on the final tick pauseCountdown
            // removes it again, so no tick runs after timeout.
            handler.postDelayed(countdownTask, 1000);
        }

        if (countdown <= 0) {
            pauseCountdown();
            //超时 失败
            stopMatch();
            openBindFail();
        }
    }

    public void startMatch() {
        navBar.post(() -> showLoading());
        // "time" is the current countdown, 120 on the first call, and "gateway_encry_type" is sent
        // as "0"; the countdown starts only after this command succeeds.
        ApiClient2.getInstance().sendGatewayCommand("DeviceNetCfgActivity", deviceId, CommandBuilder.commandWithParams("SET_GATEWAY_DEVICE_MATCH_START",
                new String[]{"time", "gateway_encry_type"},
                new String[]{String.valueOf(countdown), "0"}), response -> processMatchStartResponse(response));
    }

    private void processMatchStartResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> onMatchStartResult(status));
    }

    private void onMatchStartResult(ResultCodes.ResultStatus status) {
        hideLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            resumeCountdown();
        }
    }

    public final void resumeCountdown() {
        paused = false;
        // The first tick comes one second later. Calling this while a tick is already pending
        // would start a second chain and double the speed.
        handler.postDelayed(countdownTask, 1000);
        ViewFinder.setVisible(R.id.tv_second, true);
    }

    public void stopMatch() {
        // The stop result is parsed, but no status is acted on.
        ApiClient2.getInstance().sendGatewayCommand("DeviceNetCfgActivity", deviceId, CommandBuilder.command("SET_GATEWAY_DEVICE_MATCH_STOP"), response -> ApiClient2.getInstance().parseResult(response, status -> {
        }));
    }

    public final void pauseCountdown() {
        paused = true;
        if (countdownTask != null) {
            // Dropping the pending tick and setting paused make this safe to call repeatedly, as
            // after timeout and again in onDestroy.
            handler.removeCallbacks(countdownTask);
        }
        ViewFinder.setVisible(R.id.tv_second, false);
    }

    public void addDevice(String deviceId) {
        // The parameter names the child to add; the gateway addressed is the field this.deviceId.
        ApiClient2.getInstance().sendGatewayCommand("DeviceNetCfgActivity", this.deviceId, CommandBuilder.commandWithList("SET_GATEWAY_DEVICE_ADD", "device_id", Arrays.asList(deviceId)), response -> processAddResponse(response));
    }

    private void onAddResult(ResultCodes.ResultStatus status) {
        // On success the loading indicator stays up; it is dismissed when the G_DEVICE_BIND push
        // reaches onDeviceNotify.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
        } else {
            hideLoading();
            showToast(status.getMessage());
        }
    }

    private void processAddResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> onAddResult(status));
    }

    public final void openBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (!StringUtils.isEmpty(deviceTypeStr)) {
            intent.putExtra("device_type_str", deviceTypeStr);
        }
        startActivity(intent);
        // Finishing means back from the failure screen does not return to an expired pairing
        // session.
        finish();
    }

    public void findDevices() {
        ApiClient2.getInstance().requestGatewayData("DeviceNetCfgActivity", deviceId, CommandBuilder.command("GET_GATEWAY_FIND_DEVICE_LIST"),
                response -> processDeviceListResponse(response));
    }

    private void processDeviceListResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleDeviceListResult(response, status));
    }

    private void handleDeviceListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> resultList = MapUtils.getList(response.getResultMap(), "device_list");
            // An empty result changes nothing. The first non-empty one fills the list, shows the
            // tips and enables send.
            if (!resultList.isEmpty()) {
                if (deviceList.isEmpty()) {
                    ViewFinder.setVisible(R.id.tv_search_add_tips, true);
                    deviceList.addAll(resultList);
                    selectAdapter.setList(deviceList);
                    ViewFinder.setEnabled(R.id.tv_send_wifi, true);
                } else {
                    // 只添加列表中还没有的设备
                    for (Map<String, Object> item : resultList) {
                        String id = (String) item.get("device_id");
                        isNewDevice = true;
                        // Dedup is by device_id against the adapter's rows: with A and B shown and
                        // a result of B and C, only C is appended before updateData.
                        for (Map<String, Object> shownItem : selectAdapter.getData()) {
                            if (id.equals(shownItem.get("device_id"))) {
                                isNewDevice = false;
                                break;
                            }
                        }
                        if (isNewDevice) {
                            deviceList.add(item);
                        }
                    }
                    selectAdapter.updateData(deviceList);
                }
            }
        } else {
            // A failing poll shows a toast on each attempt, so every five seconds while the
            // countdown runs.
            showToast(status.getMessage());
        }
    }

    public final void initList() {
        recyclerView = ViewFinder.getView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectAdapter = new GatewayDeviceSelectAdapter(this);
        recyclerView.setAdapter(selectAdapter);
    }

    public void sendWifiConfig(String gatewayDeviceId, String deviceId) {
        showLoading();
        // The loading shown here ends on already-bound, on a failed check, on a failed add, or on
        // the bind push; a successful add alone keeps it visible.
        ApiClient2.getInstance().checkSubDeviceBind("DeviceNetCfgActivity", gatewayDeviceId, deviceId, response -> processBindStatusResponse(deviceId, response));
    }

    private void handleBindStatus(ApiResponse response, String deviceId, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            //是否已被绑定,1是
            if ("1".equals(MapUtils.getString(response.getResultMap(), "bind"))) {
                hideLoading();
                //已被绑定
                DialogHelper.getInstance().showDialog(SmartGatewayCfgActivity.this, getResources().getString(R.string.gateway_is_bind_tips), null,
                        getResources().getString(R.string.cancel_main_page), false, result ->
                                onDialogResult(result));
            } else {
                //未被绑定,添加设备
                addDevice(deviceId);
            }
        } else {
            hideLoading();
            showToast(status.getMessage());
        }
    }

    private void processBindStatusResponse(String deviceId, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleBindStatus(response, deviceId, status));
    }

    private void onDialogResult(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            // Only the RIGHT choice opens SmartGatewayActivity; otherwise the screen stays with
            // the countdown already paused.
            ViewFinder.startActivity(this, SmartGatewayActivity.class);
        }
    }

    @Override
    public void onDeviceNotify(String data) {
        Logger.i("DeviceNetCfgActivity", "msg: " + data);
        try {
            Map<String, Object> map = JsonUtils.toMap(data);
            Object type = map.get("type");
            //收到绑定成功
            if ("G_DEVICE_BIND".equals(type)) {
                // Any bind push hides loading, even one whose data is missing and so is ignored.
                hideLoading();
                Map<String, Object> bindMap = (Map<String, Object>) map.get("data");
                if (bindMap == null || bindMap.isEmpty()) {
                    return;
                }
                Object status = bindMap.get("status");
                // Status must be the string "1"; on success the gateway id and the reported
                // sensor_id go forward, and DeviceBindChecker is set only when a type string came
                // in.
                if ("1".equals(status)) {
                    Intent intent = new Intent(SmartGatewayCfgActivity.this, SelectedSceneActivity.class);
                    intent.putExtra("device_id", deviceId);
                    intent.putExtra("intent_string", (String) bindMap.get("sensor_id"));
                    if (!StringUtils.isEmpty(deviceTypeStr)) {
                        intent.putExtra("device_type_str", deviceTypeStr);
                        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceTypeStr));
                    }
                    intent.putExtra("IS_BIND", true);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_wifi) {
            // A negative selected position means no row was chosen, and the press does nothing.
            // Pausing and stopping first keep a timeout from opening BindFailActivity during the
            // bind.
            if (selectAdapter.getSelectedPosition() >= 0) {
                pauseCountdown();
                stopMatch();
                //发送绑定命令
                Map<String, Object> map = selectAdapter.getData().get(selectAdapter.getSelectedPosition());
                sendWifiConfig(deviceId, (String) map.get("device_id"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterListener(this);
        // Cancels any pending tick so no callback touches views after destruction.
        pauseCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the seconds label on each resume, even after pauseCountdown hid it.
        ViewFinder.setVisible(R.id.tv_second, true);
    }
}
