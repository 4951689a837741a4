/*
 * True when the calling thread's looper is the main looper.
 */
package app.device.util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
