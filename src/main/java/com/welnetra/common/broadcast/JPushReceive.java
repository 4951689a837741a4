/*
 * Receives JPush broadcasts and logs their extras. For received custom messages and notifications,
 * it turns the extra JSON string into a map, clears the notifications JPush has shown and passes
 * the map to PushNotifier. bundleToString only builds the log text.
 */
package com.welnetra.common.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welnetra.common.app.BaseContext;

import app.device.common.core.AppLifecycleTracker;
import app.device.api.PushNotifier;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送广播接收器
 */
public class JPushReceive extends BroadcastReceiver {
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Logger.i("JPush", "is background: " + AppLifecycleTracker.isBackground());
            Logger.debug("JPush", "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
            // Only the message-received and notification-received actions with a non-null extras
            // bundle are handled; every other action is just logged.
            if ((JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                    || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) && bundle != null) {
                String extraString = bundle.getString(JPushInterface.EXTRA_EXTRA);

                // An empty or absent extra string ends handling, so nothing is cleared or
                // forwarded.
                if (TextUtils.isEmpty(extraString)) {
                    return;
                }
                Logger.debug("JPush", "action  " + intent.getAction());
                HashMap<String, Object> mapTitle = JsonUtils.toMap(extraString);
                // Uses the application instance rather than the receiver's context, so it relies
                // on BaseContext.onCreate having already run.
                JPushInterface.clearAllNotifications(BaseContext.instance);
                PushNotifier.getInstance().onReceiveMsg(context, mapTitle);
            }
        } catch (JSONException e){
            // A JSONException from the parsing or forwarding steps lands here, and the push is
            // dropped after the stack trace.
            e.printStackTrace();
        }
    }

    // 将bundle里的内容转为字符串
    public static String bundleToString(Bundle bundle) {
        // Each key becomes a line of the form key:K, value:V, read with the getter that matches
        // its stored type; other keys go through getString, which yields null for values that are
        // not strings.
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            // A null bundle gives an empty string rather than null, so it can be joined into log
            // text.
            return "";
        } else {
            Iterator keyIterator = bundle.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                } else if (key.equals("cn.jpush.android.EXTRA")) {
                    // The EXTRA JSON is expanded with one inner key per line; for {"a":"1"} the
                    // line reads key:cn.jpush.android.EXTRA, value: [a - 1]. An empty EXTRA is
                    // skipped, and JSON that cannot be parsed only logs an error.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i("JPush", "This message has no Extra data");
                        continue;
                    }

                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator it = json.keys();

                        while (it.hasNext()) {
                            String myKey = (String) it.next();
                            sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                        }
                    } catch (JSONException e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }
                } else {
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
                }
            }

            return sb.toString();
        }
    }
}
