/*
 * Writes each message to the Android log at info level under the tag LinkLogger.
 */
package sdk.media.core.log;

import android.util.Log;

/** 连接日志 */
public class LinkLogger {

    public static void log(String msg) {
        Log.i("LinkLogger", msg);
    }
}
