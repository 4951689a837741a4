/*
 * Bound service that subscribes the signed-in user to a message topic and handles each pushed
 * message. Every raw message goes to the registered listeners first, then is parsed as JSON. A
 * doorbell event from certain device types is checked with the server and may open the call
 * screen, and a device call from another type opens it directly. The topic is cancelled when the
 * service is destroyed or when it unbinds from another service.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.ui.activity.CallActivity;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import sdk.media.core.callback.MessageListener;
import app.device.model.DeviceModel;
import app.device.api.ApiClient2;
import app.device.api.AccountManager;
import app.device.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：消息服务，用来接收主题的消息推送
 */
public class NotifyService extends Service implements MessageListener {
    private static final String TAG = "NotifyService";
    // 监听器列表
    public List<NotifyListener> listeners;

    public NotifyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind()");
        // Subscribes on every bind; with no signed-in user nothing is subscribed and no messages
        // arrive.
        subscribeTopic();
        return new NotifyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate()");
        listeners = new ArrayList<>();

    }

    @Override
    public void onDestroy() {
        MediaControl.getInstance().cancelTopic();
        super.onDestroy();
        Logger.info(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        // Context.unbindService, called when this service releases a binding of its own, also
        // cancels the topic.
        MediaControl.getInstance().cancelTopic();
    }

    @Override
    public void onMessage(String msg) {
        Logger.info(TAG, "msg: " + msg);
        // Listeners get the raw string whether or not it parses or matches a type below.
        if (!listeners.isEmpty()) {
            for (NotifyListener l : listeners) {
                l.onDeviceNotify(msg);
            }
        }

        try {
            Map<String, Object> map = JsonUtils.toMap(msg);
            // A message that parses to no map stops here; JSON errors are caught and printed.
            if (map == null) return;
            String type = (String) map.get("type");
            String deviceId = (String) map.get("device_id");
            String deviceType = (String) map.get("device_type");
            // The device type string is mapped to a model before each check: a doorbell goes on
            // only for I9MAX or the I10M series, a call only for QT2.
            if ("DOORBELL".equals(type)
                    && (DeviceModel.isI9MAX(DeviceModel.getDeveiceType(deviceType)) || DeviceModel.isI10MSeries(DeviceModel.getDeveiceType(deviceType)))) {
                checkDoorbell(deviceId, deviceType);
            } else if ("DEVICE_CALL".equals(type) && DeviceModel.isQT2(DeviceModel.getDeveiceType(deviceType))) {
                startCallActivity(deviceId, deviceType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void checkDoorbell(String deviceId, String deviceType) {
        // Three asynchronous steps: requestDoorbell, then queryBell on its response, then
        // handleBellResult with the status.
        ApiClient2.getInstance().requestDoorbell(TAG, deviceId, result -> queryBellResult(deviceId, deviceType, result));
    }

    private void queryBellResult(String deviceId, String deviceType, ApiResponse result) {
        ApiClient2.getInstance().queryBell(result, resultStatus -> handleBellResult(result, deviceId, deviceType, resultStatus));
    }

    private void handleBellResult(ApiResponse result, String deviceId, String deviceType, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String bellPush = MapUtils.getString(result.getResultMap(), "bell_push");
            // Only a successful query whose bell_push is the string 2 opens the call screen; any
            // other value does nothing.
            if ("2".equals(bellPush)) {//弹出对讲
                startCallActivity(deviceId, deviceType);
            }
        }
    }

    public final void startCallActivity(String deviceId, String deviceType) {
        Intent callIntent = new Intent(NotifyService.this, CallActivity.class);
        callIntent.putExtra("intent_device_Id", deviceId);
        callIntent.putExtra("DEVICE_TYPE", deviceType);
        callIntent.putExtra("intent_string", "DOORBELL");
        // NEW_TASK is needed to start an activity from a service context, and the call screen is
        // kept out of recents; the extra says DOORBELL for device calls too.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );
        startActivity(callIntent);
    }

    public class NotifyBinder extends Binder {
        public NotifyService getService() {
            return NotifyService.this;
        }
    }

    public final void subscribeTopic() {
        String userId = AccountManager.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            Logger.info(TAG, "topic: " + userId + "-1194");
            // The topic pairs the user id with 1194, so user 42 logs 42-1194; this service
            // receives its messages.
            MediaControl.getInstance().setTopic(userId, "1194", this);
        }
    }

    public void addListener(NotifyListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(NotifyListener listener) {
        // Removes one matching entry, so a listener added twice is still registered once.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface NotifyListener {
        void onDeviceNotify(String message);
    }
}
