package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMGroupSystemElemType (the SDK is not served here). */
public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
}
