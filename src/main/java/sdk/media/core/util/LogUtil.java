/*
 * Wraps android.util.Log behind one static switch. Because showLog is shared by every caller,
 * setShowLog turns logging on or off for all later calls at once.
 */
package sdk.media.core.util;

import android.util.Log;

/** 媒体库日志，setShowLog(false) 时不输出 */
public class LogUtil {

    private static final String TAG = "MediaSdk";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void e(String msg) {
        if (showLog) Log.e(TAG, msg);
    }

    public static void log(String msg) {
        if (showLog) Log.i(TAG, msg);
    }

    /**
     * Unlike e and log, d takes its tag from the caller instead of TAG.
     */
    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }
}
