/*
 * Fans connectivity broadcasts out to registered ActionListeners through one shared receiver
 * instance, which BaseContext registers for the connectivity action. The static add and remove
 * methods act on that singleton's list. Each broadcast maps the current network type to onClose
 * when there is no network, or to onSelected with the type otherwise.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.device.listener.ActionListener;
import app.device.common.model.NetworkType;
import app.device.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：网络状态变化
 */

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * The holder creates the receiver once, when the holder class is first used.
     */
    public static class SingletonHolder {
        public static final NetStateChangeReceiver instance = new NetStateChangeReceiver();

        public static NetStateChangeReceiver getInstance() {
            return instance;
        }
    }

    public List<ActionListener> listeners = new ArrayList<>();

    /**
     * 添加监听器
     */
    public static void addListener(ActionListener listener) {
        if (listener == null)
            return;
        // Adding the same listener twice keeps one entry, so it is notified once per change.
        if (!SingletonHolder.getInstance().listeners.contains(listener)) {
            SingletonHolder.getInstance().listeners.add(listener);
        }
    }

    public static void removeListener(ActionListener listener) {
        if (listener == null)
            return;
        if (SingletonHolder.getInstance().listeners == null)
            return;
        SingletonHolder.getInstance().listeners.remove(listener);
    }

    public final void dispatchNetState(NetworkType state) {
        if (state == NetworkType.NETWORK_NO) { //没有网络连接
            for (ActionListener listener : listeners) {
                listener.onClose();
            }
        } else {    //连接有效
            for (ActionListener listener : listeners) {
                listener.onSelected(state);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The type is read fresh through NetworkUtils rather than taken from the intent's
            // extras.
            dispatchNetState(NetworkType.of(NetworkUtils.getNetworkType(context)));
        }
    }
}
