/*
 * Drives gateway pairing of a lock. It first asks the gateway, identified by the "intent_string"
 * extra, for its device list, and adds a "LOCK" at once if one is already there. Otherwise it
 * starts a timed match on the gateway and runs a one-second countdown that polls the found-device
 * list every five ticks. A lock found in either list is added by id; a successful add opens the
 * scene screen with the bind flag and stops matching. When the countdown reaches zero, matching is
 * stopped and the bind-failure screen replaces this one. The timer, the network callbacks and the
 * lifecycle methods all share the countdown, paused and matching fields.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.device.model.DeviceModel;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.DeviceBindChecker;
import app.device.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeviceNetCfgActivity extends BaseActivity {

    /**
     * Device type name from the "device_type_str" extra, passed on to the failure screen when it
     * is not empty.
     */
    public String deviceTypeStr;
    public CommonNavBar navBar;

    /**
     * Seconds left in the match window. Each timer tick decrements it, and it is also sent as the
     * "time" value when matching starts. So a restart from onResume asks for the remaining seconds
     * rather than 120 again: paused at 80, the next start sends "80".
     */
    public int countdown = 120;
    /**
     * Built with the activity, so ticks run on the looper of the thread that creates the activity.
     */
    public Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks in pauseCountdown can cancel whichever tick
     * is pending.
     */
    public Runnable countdownTask = this::updateCountdown;
    public String intentString;
    /**
     * Set by pauseCountdown; a tick that sees it true does not schedule the next one.
     */
    public boolean paused = false;
    /**
     * True from a successful match start until a lock shows up in the found list; onResume reads
     * it to decide whether to start matching again.
     */
    private boolean matching = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_net_cig;
    }

    @Override
    public void initData() {
        loadDeviceList();
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.network_config));
        navBar.setOnNavBarClick(this::onNavBarClick);
        // Gateway identifier sent with every gateway command on this screen.
        intentString = getIntent().getStringExtra("intent_string");
        deviceTypeStr = getIntent().getStringExtra("device_type_str");
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {

        }
    }

    /**
     * 查询设备列表
     */
    public void loadDeviceList(){
        // Posted through the nav bar so showLoading runs on the UI thread; onDeviceListResult
        // hides it again on every outcome.
        navBar.post(()->showLoading());
        String cmd = CommandBuilder.build("GET_GATEWAY_DEVICE_LIST");
        ApiClient2.getInstance().getGatewayData("DeviceNetCfgActivity", intentString, cmd, this::queryDeviceList);
    }

    /**
     * 查询设备列表结果
     */
    private void queryDeviceList(ApiResponse response){
        ApiClient2.getInstance().handleResponse(response,status-> onDeviceListResult(response, status));
    }

    private void onDeviceListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if(status==ResultCodes.ResultStatus.SUCCESS){
            List<Map<String,String>> deviceList=MapUtils.getList(response.getResultMap(),"device_list");
            // The list is searched for the first "LOCK" entry, which is added at once. A list
            // without one starts matching. A null list only hides the loading view.
            if(deviceList!=null) {
                for (Map<String,String> device:deviceList){
                    String deviceType=device.get("device_type");
                    if("LOCK".equals(deviceType)){
                        ViewFinder.setVisible(R.id.tv_find_lock,true);
                        ViewFinder.setVisible(R.id.tv_find_lock_tips,true);
                        addDevice(device.get("device_id"));
                        return;
                    }

                }
                ViewFinder.setVisible(R.id.tv_search,true);
                ViewFinder.setVisible(R.id.tv_search_tips,true);
                startMatch();
            }

        }
        else showToast(status.getMessage());
    }

    /**
     * 开始配网
     */
    public void startMatch(){
        navBar.post(()->showLoading());
        // Asks the gateway to match for countdown seconds, which is 120 on the first start.
        String command = CommandBuilder.buildWithParam("SET_GATEWAY_DEVICE_MATCH_START", "time", String.valueOf(countdown));
        ApiClient2.getInstance().setGatewayData("DeviceNetCfgActivity", intentString, command, this::queryMatchStatus);
    }

    /**
     * 配网结果
     */
    private void queryMatchStatus(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,this::onMatchStatus);
    }

    private void onMatchStatus(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // The countdown starts only after the gateway accepts the match start. On failure
            // the message is shown and no timer runs.
            matching = true;
            resumeCountdown();
        } else {
            showToast(status.getMessage());
        }
    }
    public void stopMatch(){
        String command = CommandBuilder.build("SET_GATEWAY_DEVICE_MATCH_STOP");
        // The response goes through handleResponse with an empty callback, so a failed stop is not
        // reported anywhere.
        ApiClient2.getInstance().setGatewayData("DeviceNetCfgActivity", intentString, command, response -> ApiClient2.getInstance().handleResponse(response,status -> {}));
    }
    public void addDevice(String deviceId){
        showLoading();
        // The device id is sent as a one-element list under "device_id".
        String command = CommandBuilder.buildWithParam("SET_GATEWAY_DEVICE_ADD", "device_id", Arrays.asList(deviceId));
        ApiClient2.getInstance().setGatewayData("DeviceNetCfgActivity", intentString, command, this::onAddDeviceResult);
    }

    /**
     * 添加设备结果
     */
    private void onAddDeviceResult(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,status -> onBindStatus(status));
    }

    /**
     * 绑定结果
     */
    private void onBindStatus(ResultCodes.ResultStatus status) {
        // Reached both from the initial device list and from the polled found list.
        dismissLoading();
        //1、绑定成功
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", intentString);
            // The type name is read from the intent again rather than from deviceTypeStr. When
            // present, it also records the model in DeviceBindChecker.
            String deviceTypeName = getIntent().getStringExtra("device_type_str");
            if (!StringUtils.isEmpty(deviceTypeName)) {
                intent.putExtra("device_type_str",deviceTypeName);
                DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceTypeName));
            }
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            // Matching is stopped after the scene screen has been started; this screen is not
            // finished here.
            stopMatch();
        } else {
            showToast(status.getMessage());
        }
    }

    public final void resumeCountdown(){
        paused=false;
        handler.postDelayed(countdownTask,1000);
        ViewFinder.setVisible(R.id.tv_second,true);

    }

    public final void updateCountdown(){
        // Shows the value before decrementing it: the first tick shows "120s" and leaves 119.
        ViewFinder.setText(R.id.tv_second,countdown+"s");
        countdown--;
        // Polls whenever the new value is a multiple of five (115, 110, ... 0), so roughly every
        // five seconds, including once on the final tick.
        if(countdown%5==0) findDevices();
        // The next tick is posted before the zero check, so on the last tick pauseCountdown below
        // removes the tick that was just posted.
        if(!paused) handler.postDelayed(countdownTask,1000);
        if(countdown<=0){
            pauseCountdown();
            stopMatch();
            openBindFail();
        }
    }
    public final void pauseCountdown(){
        paused=true;
        // Removes any tick still queued, so a tick posted just before pausing never runs.
        if(countdownTask!=null) handler.removeCallbacks(countdownTask);
        ViewFinder.setVisible(R.id.tv_second,false);
    }
    public void findDevices(){
        String command = CommandBuilder.build("GET_GATEWAY_FIND_DEVICE_LIST");
        ApiClient2.getInstance().getGatewayData("DeviceNetCfgActivity", intentString, command, this::queryFindDeviceList);
    }
    private void queryFindDeviceList(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,status -> onFindDeviceListResult(response, status));
    }

    private void onFindDeviceListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if(status==ResultCodes.ResultStatus.SUCCESS){
            List<Map<String,String>> findDeviceList=MapUtils.getList(response.getResultMap(),"device_list");
            // A null or empty list, or one without a LOCK, changes nothing, and the countdown
            // keeps polling.
            if(findDeviceList!=null&&!findDeviceList.isEmpty()){
                for (Map<String,String> device:findDeviceList){
                    String deviceType=device.get("device_type");
                    if("LOCK".equals(deviceType)){
                        // Cleared before adding, so a later onResume does not start matching
                        // again.
                        matching = false;
                        // Stops the timer, so no more polls or timeout fire while the add request
                        // is running.
                        pauseCountdown();
                        ViewFinder.setVisible(R.id.tv_find_lock,true);
                        ViewFinder.setVisible(R.id.tv_find_lock_tips,true);
                        addDevice(device.get("device_id"));
                        return;
                    }
                }
            }
        }
        else showToast(status.getMessage());
    }
    public final void openBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (!StringUtils.isEmpty(deviceTypeStr)) {
            intent.putExtra("device_type_str",deviceTypeStr);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure no tick is still queued once the activity is destroyed.
        pauseCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops both the timer and gateway matching. onResume starts matching
        // again if it was running, and the timer restarts once the gateway accepts.
        pauseCountdown();
        stopMatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text keeps showing the last value until ticks resume.
        ViewFinder.setVisible(R.id.tv_second,true);
        if(matching) startMatch();
    }

    @Override
    public void onClick(View v) {

    }
}
