/*
 * Turns push payloads into app actions and system notifications. onNotifyMsg and onReceiveMsg both
 * drop payloads without a msgid and pass each new msgid to dispatchMsg once, recording it in
 * handledMsgIds so that a message arriving through both paths is handled only once. dispatchMsg
 * branches on the payload's type: most handled types only raise a notification, type 2 forces a
 * logout, and type 3 also shows a share dialog. showNotification takes each notification's ID from
 * notifyId and gets its tap target from buildPendingIntent.
 */
package app.device.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.LearningCenterActivity;

import app.frame.core.util.ClickGuard;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.Logger;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.task.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushNotifier {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    public volatile static PushNotifier instance;
    /**
     * Incremented before each use, so the first notification gets ID 1; the same ID is the
     * PendingIntent request code, which keeps each notification's intent separate.
     */
    public int notifyId = 0;
    /**
     * contains is a linear scan over every recorded ID.
     */
    public List<String> handledMsgIds = new ArrayList<>();


    public static PushNotifier getInstance() {
        if (instance == null) {
            synchronized (PushNotifier.class) {
                if (null == instance) {
                    instance = new PushNotifier();
                }
            }
        }
        return instance;
    }


    public void onNotifyMsg(Context context, Map<String, Object> payload) {
        final String msgid = (String) payload.get("msgid");
        if (TextUtils.isEmpty(msgid)) {
            return;
        }
        // Every key and value is logged before the duplicate check, so repeated messages are
        // logged too.
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            Logger.i("ShareHelper", "onNotifyMsg key: " + entry.getKey() + "  value: " + entry.getValue());
        }
        // The ID is recorded only after dispatch returns; if dispatchMsg throws, it is not
        // recorded and a later copy would be handled again.
        if (!handledMsgIds.contains(msgid)) {
            dispatchMsg(context, payload);
            handledMsgIds.add(msgid);
        }
    }

    public void onReceiveMsg(Context context, Map<String, Object> payload) {
        final String msgid = (String) payload.get("msgid");
        if (TextUtils.isEmpty(msgid)) {
            return;
        }
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            Logger.i("ShareHelper", "onReceive key: " + entry.getKey() + "  value: " + entry.getValue());
        }
        if (!handledMsgIds.contains(msgid)) {
            dispatchMsg(context, payload);
            handledMsgIds.add(msgid);
        }
    }

    public final void dispatchMsg(Context context, Map<String, Object> payload) {
        // String.valueOf turns a missing type into "null", which matches no branch, so such
        // payloads and unlisted types such as 6 do nothing.
        String type = String.valueOf(payload.get("type"));
        if ("1".equals(type)) {
            // Type 1 notifications get no tap action, because isStartActivity is false.
            showNotification(context, payload, type, false);
        } else if ("2".equals(type)) {
            BaseContext.instance.onForceLogout("");
        } else if ("3".equals(type)) {
            String dialogText = (String) payload.get("msg");
            String user_id = "";
            // The share_id inside the nested data map is preferred; the top-level id is used only
            // when the payload has no data entry and user_id stays empty.
            for (Map.Entry<String, Object> entry : payload.entrySet()) {
                if ("data".equals(entry.getKey())) {
                    Map value = (Map) entry.getValue();
                    user_id = String.valueOf(value.get("share_id"));
                    break;
                }
            }
            if (TextUtils.isEmpty(user_id)) {
                user_id = String.valueOf(payload.get("id"));
            }
            // When START_FIRST is set, the dialog is posted through ThreadPool with a three-second
            // delay; otherwise it is shown at once and ThreadPool.finish is called.
            if (DeviceBindHelper.getInstance(context).getBoolean("START_FIRST")) {
                //延迟执行
                ThreadPool.prepare();
                final String finalUser_id = user_id;
                ThreadPool.postDelayed(() -> {
                    BaseContext.instance.showDialog(finalUser_id, dialogText);
                }, 3000L);
            } else {
                BaseContext.instance.showDialog(user_id, dialogText);
                ThreadPool.finish();
            }
            // Type 3 also raises a tappable notification leading to LearningCenterActivity, but
            // only when ClickGuard.shouldNotify allows it.
            if (ClickGuard.shouldNotify(context)) {
                showNotification(context, payload, type, true);
            }
        } else if ("4".equals(type)) {
            showNotification(context, payload, type, true);
        } else if ("5".equals(type)) {
            showNotification(context, payload, type, true);
        } else if ("7".equals(type)) {
            showNotification(context, payload, type, true);
        } else if ("8".equals(type)) {
            showNotification(context, payload, type, true);
        }
    }

    public final void showNotification(Context context, Map<String, Object> payload, String dataType, boolean isStartActivity) {
        // All JPush notifications are cleared before this app posts its own.
        JPushInterface.clearAllNotifications(BaseContext.instance);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == manager) return;
        // Each call takes a fresh ID, so earlier notifications are not replaced by later ones.
        int id = ++notifyId;
        PendingIntent intent = buildPendingIntent(manager, context, payload, dataType, id);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context)
                    .setChannelId("com.zhidekan.learningcenter")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText((String) payload.get("msg"))
                    .setContentIntent(isStartActivity ? intent : null)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true).build();
            // On Android O and later a notification needs a channel; creating one with an existing
            // ID leaves that channel in place, so this can run for every notification.
            NotificationChannel channel = new NotificationChannel("com.zhidekan.learningcenter", "learningcenter",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            manager.createNotificationChannel(channel);
            manager.notify(id, notification);
        } else {
            // Before Android O there are no channels, so priority, lights and defaults are set on
            // the notification itself.
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText((String) payload.get("msg"))
                    .setContentIntent(isStartActivity ? intent : null)
                    .setLights(Color.GREEN, 1000, 2000)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true).build();
            manager.notify(id, notification);
        }
    }

    public final PendingIntent buildPendingIntent(NotificationManager manager, Context context, Map<String, Object> payload, String type, int id) {
        Intent intent = new Intent();
        // The intent has no target class for type 1, and for type 5 unless the device type passes
        // one of the two DeviceModel checks; type 1 notifications never attach the intent.
        if ("1".equals(type)) {
            //不设置跳转页面
        } else if ("3".equals(type)) {
            intent.setClass(context, LearningCenterActivity.class);
        } else if ("4".equals(type)) {
            intent.setClass(context, DeviceInfoActivity.class);
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setCameraName((String) payload.get("device_name"));
            deviceBean.setCameraId((String) payload.get("device_id"));
            deviceBean.setTypeId((String) payload.get("device_type"));
            deviceBean.setPermission("1");
            intent.putExtra("intent_bean", deviceBean);
        } else if ("5".equals(type)) {
            String device_type = (String) payload.get("device_type");
            if (DeviceModel.isI9MAX(DeviceModel.getDeveiceType(device_type))
                    || DeviceModel.isI10MSeries(DeviceModel.getDeveiceType(device_type))) {
                intent.setClass(context, CallActivity.class);
                intent.putExtra("intent_device_Id", (String) payload.get("device_id"));
                intent.putExtra("DEVICE_TYPE", (String) payload.get("device_type"));
                intent.putExtra("intent_string", "DOORBELL");
            }
        } else if ("7".equals(type)) {
            intent.setClass(context, LearningCenterActivity.class);
            intent.putExtra("intent_start_mall", "intent_start_mall");
        } else if ("8".equals(type)) {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("intent_string", (String) payload.get("url"));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any notification already shown under this ID is cancelled before the new one is posted.
        manager.cancel(id);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent; FLAG_IMMUTABLE is
        // added from Android M on and is required from Android 12.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, id, intent, flags);
    }
}
