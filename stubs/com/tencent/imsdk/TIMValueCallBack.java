package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMValueCallBack (the SDK is not served here). */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
