package com.umeng.socialize;

/** Stand-in for Umeng's UMShareConfig: whether each user-info request authorizes again. */
public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
