/*
 * Sends debug messages to LogUtil under the fixed tag "Player".
 */
package app.media.log;

import sdk.media.core.util.LogUtil;

/** 播放器调试日志 */
public class LogUtils {

    public static void d(String msg) {
        LogUtil.d("Player", msg);
    }
}
