/*
 * Turns connectivity and locale broadcasts into app-wide events. Connectivity changes become
 * NetWorkStateFail or NetWorkStateSucc results posted through BaseContext.instance, and a locale
 * change clears the activity stack. register and unregister act on the lazily created singleton,
 * and the static flags record the latest disconnect, whether a reconnect is waiting and that a
 * change has happened.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.welnetra.common.app.BaseContext;

import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;

public class NetWorkStateReceiver extends BroadcastReceiver {

    public static NetWorkStateReceiver instance;

    public static boolean disconnected;
    public boolean firstEvent = true;
    public static boolean connectPending;
    public static boolean networkChanged;
    /**
     * Created with the looper of the thread that first loads this class; that looper runs the
     * delayed reconnect callback.
     */
    public static Handler handler = new Handler();

    public static NetWorkStateReceiver getInstance() {
        // Creates the single instance on first use and returns that same object on later calls.
        if (instance == null) {
            synchronized(NetWorkStateReceiver.class){
                if (instance == null) {
                    instance = new NetWorkStateReceiver();
                }
            }
        }
        return instance;
    }

    private NetWorkStateReceiver() {
    }

    /**
     * Runs 1500 ms after a connect, clearing both flags before announcing success.
     */
    private void resetState() {
        connectPending = false;
        disconnected = false;
        sendNetworkSuccessEvent();
    }

    public static void register(Context context) {
        IntentFilter monitor = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        monitor.addAction(Intent.ACTION_LOCALE_CHANGED);
        monitor.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(getInstance(), monitor);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(getInstance());
    }

    public final void sendNetworkFailEvent() {
        ApiResponse result = new ApiResponse<>();
        result.setTaskId("NetWorkStateFail");
        BaseContext.instance.postResult(result);
    }

    public final void sendNetworkSuccessEvent() {
        ApiResponse result = new ApiResponse<>();
        result.setTaskId("NetWorkStateSucc");
        BaseContext.instance.postResult(result);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The first connectivity broadcast after registration is ignored; for this sticky
            // action it usually reports the current state rather than a change.
            if (firstEvent) {
                firstEvent = false;
                return;
            }
            networkChanged = true;
            NetworkInfo mobNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mobNetInfo != null) {
                if (NetworkInfo.State.CONNECTED == mobNetInfo.getState()) {
                    // connectPending lets only one delayed reset be queued: CONNECTED broadcasts
                    // at 0 ms and 800 ms give a single success event at 1500 ms.
                    if (!connectPending) {
                        Logger.trace("执行handle");
                        handler.postDelayed(() -> {
                            resetState();
                        }, 1500);
                        connectPending = true;
                    }
                } else if (NetworkInfo.State.DISCONNECTED == mobNetInfo.getState()) {
                    // A disconnect is reported at once, while a connect waits for the delayed
                    // reset.
                    disconnected = true;
                    sendNetworkFailEvent();
                }
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // A locale change clears the activity stack through the application object.
            BaseContext.instance.clearCurrentActivity();
        }
    }
}
