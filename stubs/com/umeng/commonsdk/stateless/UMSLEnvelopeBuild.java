package com.umeng.commonsdk.stateless;

import android.content.Context;

/** Stand-in for Umeng's UMSLEnvelopeBuild: only the application context the SDK keeps (set by UMShareAPI.get). */
public class UMSLEnvelopeBuild {
    public static Context mContext;
}
