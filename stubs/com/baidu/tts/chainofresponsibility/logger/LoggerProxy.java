package com.baidu.tts.chainofresponsibility.logger;

/** Stand-in for Baidu TTS's LoggerProxy: whether the engine logs to logcat. */
public class LoggerProxy {
    static boolean printable;

    public static void printable(boolean enable) {
        printable = enable;
    }
}
