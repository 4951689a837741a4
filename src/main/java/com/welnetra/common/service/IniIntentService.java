/*
 * Runs start-up SDK initialisation on an IntentService worker thread, promoted to a foreground
 * service on Android O and later. startIniService sends the matching action; onHandleIntent
 * accepts only that action and calls initSdks, which starts the SDKs in order and schedules cloud
 * upload setup ten seconds later on the main thread.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnetra.common.app.BaseContext;

import app.frame.core.ResultCodes;
import app.frame.core.util.Logger;
import app.device.api.CloudUploader;
import app.device.util.ThreadUtils;

/**
 * 描述：初始化Sdk的后台服务
 */
public class IniIntentService extends IntentService {

    public String channelId = "learningcenter";

    public Handler handler;

    public IniIntentService() {
        super("IniIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so posted work runs on the main
        // looper even after the worker thread has finished.
        handler = new Handler();
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            service.createNotificationChannel(channel);
            // On O and later startIniService uses startForegroundService, which requires the
            // service to call startForeground soon after; this notification with id 1 meets that.
            startForeground(1, new Notification.Builder(getApplicationContext(), channelId).build());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (intent != null && intent.getAction().equals("WELNETRA.service.IniIntentService")) {
            initSdks();
        }
    }

    private void initBackground() {
        CloudUploader.getInstance().initCloud(this);
    }

    /**
     * 初始化Sdk
     */
    public final void initSdks() {
        // The steps run in sequence on the worker thread; only the upload setup is deferred,
        // posted to the main-thread handler with a 10000 ms delay.
        Logger.info("IniIntentService", "Is main thread: " + ThreadUtils.isMainThread());
        JPushInterface.setDebugMode(ResultCodes.DEBUG);
        JPushInterface.init(BaseContext.instance);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        BaseContext.instance.initMediaSdk();
        BaseContext.instance.loadStartupData();
        BaseContext.instance.loadExchangeRate();
        BaseContext.instance.initAnalytics();
        //延迟10秒初始化上传功能
        handler.postDelayed(() -> initBackground(), 10000);
    }

    /**
     * 启动IniIntentService
     */
    public static void startIniService(Context context) {
        Intent ini = new Intent(context, IniIntentService.class);
        ini.setAction("WELNETRA.service.IniIntentService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(ini);
        } else {
            context.startService(ini);
        }
    }
}
