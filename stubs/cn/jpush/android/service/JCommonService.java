package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for JPush's JCommonService. In place of the push connection, dispatchMessage hands a
 * custom message (its extras JSON) to the app's receivers as the service would; wake starts the
 * app's JCommonService by its action, as another app's push service wakes this one, and the started
 * service reports the wake to the app's WakedResultReceiver.
 */
public class JCommonService extends Service {
    public static final String ACTION = "cn.jiguang.user.service.action";
    public static final String ACTION_WAKED = "cn.jpush.android.intent.WakedReceiver";
    /** The wake type of a started service. */
    public static final int WAKE_START = 1;

    public static void wake(Context context) {
        context.startService(new Intent(ACTION).setPackage(context.getPackageName()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(ACTION_WAKED).setPackage(getPackageName()).putExtra("type", WAKE_START));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void dispatchMessage(Context context, String extrasJson) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson));
    }
}
