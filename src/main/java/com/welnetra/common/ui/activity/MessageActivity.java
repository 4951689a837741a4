/*
 * Lists messages with pull-to-refresh. initRecycleView builds a PickerConfig describing the
 * request and hands it, with a MessageAdapter, to the list view. The callback set with setTags
 * runs the response through ApiClient2.execute, then reloads the unread count and hides the
 * loading indicator. Tapping a message builds a DeviceBean and opens SensorActivity,
 * LockRecordActivity or EventMessageActivity. The list reloads on resume, on a RESULT_OK for
 * request 1, on a successful clear-all, and on network broadcasts other than the two state ids.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.MessageAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.io.Serializable;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener, MessageAdapter.OnMessageClickListener {
    public UniversalRVWithPullToRefresh recycleView;
    public PickerConfig messageRequest;
    public MessageAdapter messageAdapter;
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() { return R.layout.activity_message; }

    @Override
    public void initData() {}

    @Override
    public void initView() {
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        setWindowFlags(WindowManager.LayoutParams.FLAG_SECURE);

        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(getString(R.string.all_look), getString(R.string.main_nav_message));
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.all_look), getString(R.string.main_nav_message));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
        recycleView = viewHelper.getView(R.id.recycle_view);
        initRecycleView();

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The right text clears every message; the left icon closes the screen.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.RIGHT_TEXT) { clearAllMessages(); }
        else if (action == CommonNavBar.NavAction.LEFT_FIRST) {finish(); }
    }

    public final void initRecycleView() {
        messageRequest = new PickerConfig();
        messageRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        messageRequest.setSubtitle(ApiClient2.getInstance().messageTitle);
        messageRequest.setExtras(ApiClient2.getInstance().buildParams(null, null, null, null));
        messageRequest.setOptions("videos");
        // "MessageFragment" is also the tag used by markRead, loadUnread and clearAll below.
        messageRequest.setText("MessageFragment");
        messageRequest.setLeftText("page");
        messageAdapter = new MessageAdapter(this);
        messageAdapter.setListener(this);
        messageRequest.setTags(response -> requestReadAll(response));
        // Dismissed in refreshAfterRead once the response has been executed.
        showLoading();
        recycleView.loadData(messageRequest, messageAdapter);
    }

    private void requestReadAll(ApiResponse response) {
        ApiClient2.getInstance().execute(response, result -> refreshAfterRead(result));
    }

    private void refreshAfterRead(ResultStatus result) {
        loadUnreadCount();
        dismissLoading();
    }



    @Override
    public void onNetworkStateChanged(ApiResponse response) {
        super.onNetworkStateChanged(response);
        String taskId = response.getTaskId();
        // Logs every broadcast's task id before dispatching on it.
        Logger.debug("接收广播" + taskId);
        if ("NetWorkStateSucc".equals(taskId)) {
            Logger.show("NET_WORK_STATE_SUCCES");
        } else if ("NetWorkStateFail".equals(taskId)) {
            Logger.show("NET_WORK_STATE_FAIL");
        } else {
            DialogHelper.getInstance().register(this);
            recycleView.setRefresh();
        }
    }

    @Override
    public void onMessageClick(final Map<String, Object> item) {
        // Rapid repeat taps are dropped.
        if (ClickGuard.isFastClick()) return;
            DeviceBean bean = new DeviceBean();
            // device_id fills both the camera id and the child device id.
            bean.setCameraId((String) item.get("device_id"));
            bean.setChildDeviceId((String) item.get("device_id"));
            bean.setTypeId((String) item.get("device_type"));
            bean.setChildDeviceType(DeviceModel.getDeveiceType((String) item.get("device_type")));
            // UNLOCK and MSG go to the sensor or lock-record screens; every other type opens the
            // event screen with its video URL.
            if ("UNLOCK".equals(item.get("type")) || "MSG".equals(item.get("type"))) {
                // Gateway child devices are marked read at once and opened without a result; the
                // other branches use request 1 so a RESULT_OK return refreshes the list.
                if (DeviceModel.isGatewayCildDevice(bean.getDeviceType())) {  //网关子设备
                    markCameraRead(bean.getCameraId());
                    Intent intent = new Intent();
                    intent.setClass(this, SensorActivity.class);
                    intent.putExtra("intent_bean", bean);
                    intent.putExtra("DEVICE_ITEM", (Serializable) item);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LockRecordActivity.class);
                    intent.putExtra("intent_bean",bean );
                    // status must be an Integer in the map, or the unboxing cast fails.
                    intent.putExtra("intent_int", (int)item.get("status"));
                    intent.putExtra("intent_string",  (String) item.get("type"));
                    startActivityForResult(intent, 1);
                }

            } else {
                Intent intent = new Intent(MessageActivity.this, EventMessageActivity.class);
                intent.putExtra("intent_bean", bean);
                intent.putExtra("VIDEO_ID", String.valueOf(item.get("id")));
                intent.putExtra("intent_string", (String) item.get("video_url"));
                // currentThreadTimeMillis is the thread's CPU time, not wall-clock time.
                intent.putExtra("video_name", String.valueOf(SystemClock.currentThreadTimeMillis()));
                intent.putExtra("intent_int", (int)item.get("status"));
                startActivityForResult(intent, 1);
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 1 reloads the list.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (recycleView != null) {
                recycleView.setRefresh();
            }
        }
    }

    public final void markCameraRead(String cameraId) {
        // The execute result is not inspected.
        ApiClient2.getInstance().markRead("MessageFragment", cameraId, response ->
                ApiClient2.getInstance().execute(response, result -> {

        }));
    }

    /**
     * On success reads "unread" from the response's "data" map; failures are only logged.
     */
    public void loadUnreadCount() {
        ApiClient2.getInstance().loadUnread("MessageFragment", response -> {
            ApiClient2.getInstance().execute(response, result -> {
                if (result == ResultStatus.SUCCESS) {
                    Map map = MapUtils.getMap(response.getResultMap(), "data");
                    int total = (int) map.get("unread");
                } else {
                    Logger.show(result.getMessage());
                }
            });
        });
    }

    public void clearAllMessages() {
        // Registered before the request and dismissed in handleClearResult, bracketing the call.
        DialogHelper.getInstance().register(this);
        ApiClient2.getInstance().clearAll("MessageFragment", response -> requestClearAll(response));
    }

    private void requestClearAll(ApiResponse response) {
        ApiClient2.getInstance().execute(response, result -> handleClearResult(result));
    }

    /**
     * The dialog is dismissed whatever the outcome; only success reloads the list.
     */
    private void handleClearResult(ResultStatus result) {
        DialogHelper.getInstance().dismiss();
        if (result == ResultStatus.SUCCESS) {
            recycleView.setRefresh();
        } else {
            Logger.show(result.getMessage());
        }
    }

    /**
     * Reloads on every resume, so returning from any detail screen refreshes the list even without
     * RESULT_OK.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recycleView != null) {
            recycleView.setRefresh();
        }
    }

}
