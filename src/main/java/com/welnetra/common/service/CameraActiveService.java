/*
 * Bound service that writes a log line every five seconds, carrying a string from the binding
 * intent, until it is destroyed. onBind reads the extra and starts the timer, onDestroy stops it,
 * and the binder hands clients this instance.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.frame.core.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：定时输出当前摄像机活动日志
 */
public class CameraActiveService extends Service {

    public final CameraActiveBinder binder = new CameraActiveBinder();

    public Timer timer;
    public TimerTask timerTask;
    public String intentString;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Overwritten on every bind; the task reads the field on each tick, so later lines show
        // the newest value.
        intentString = intent.getStringExtra("intent_string");
        startTimer();
        return binder;
    }

    public void startTimer() {
        // The null check keeps a single timer however often this is called.
        if (null == timer) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    logActive();
                }
            };
            // First run at once, then every 5000 ms.
            timer.schedule(timerTask, 0, 5 * 1000);
        }
    }

    public void stopTimer() {
        if (null != timer) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    public final void logActive() {
        Logger.info("CameraActiveService", "cameraActive--" + intentString);
    }

    public class CameraActiveBinder extends Binder {
        public CameraActiveService getService() {
            return CameraActiveService.this;
        }
    }
}
