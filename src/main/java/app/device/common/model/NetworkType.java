package app.device.common.model;

import android.net.ConnectivityManager;

import app.device.model.DeviceItem;

/**
 * The kind of connection NetStateChangeReceiver hands its listeners.
 */
public enum NetworkType implements DeviceItem {
    NETWORK_NO, NETWORK_WIFI, NETWORK_MOBILE, NETWORK_OTHER;

    /** From NetworkUtils.getNetworkType: -1 none, else a ConnectivityManager TYPE_ constant. */
    public static NetworkType of(int type) {
        if (type == -1) return NETWORK_NO;
        if (type == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
        if (type == ConnectivityManager.TYPE_MOBILE) return NETWORK_MOBILE;
        return NETWORK_OTHER;
    }
}
