package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMCallBack (the SDK is not served here). */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
