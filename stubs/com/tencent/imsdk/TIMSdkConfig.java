package com.tencent.imsdk;

/** Stand-in for Tencent IM's TIMSdkConfig: the settings are kept, nothing is logged anywhere. */
public class TIMSdkConfig {
    final int appId;
    boolean logPrint;
    int logLevel;
    String logPath;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        logLevel = level;
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        logPath = path;
        return this;
    }
}
