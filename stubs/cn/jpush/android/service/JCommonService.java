package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for JPush's JCommonService. In place of the push connection, dispatchMessage hands a
 * custom message (its extras JSON) to the app's receivers as the service would.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void dispatchMessage(Context context, String extrasJson) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson));
    }
}
