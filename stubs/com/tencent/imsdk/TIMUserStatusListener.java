package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMUserStatusListener (the SDK is not served here). */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
