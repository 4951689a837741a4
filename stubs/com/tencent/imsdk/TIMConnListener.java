package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMConnListener (the SDK is not served here). */
public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
