package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMElemType (the SDK is not served here). */
public enum TIMElemType {
    Text, GroupSystem
}
