package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMConversationType (the SDK is not served here). */
public enum TIMConversationType {
    C2C, Group, System
}
