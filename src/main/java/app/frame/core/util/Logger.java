/*
 * Writes log lines through android.util.Log: every public method only picks a level and hands its
 * arguments to write, which chooses the tag, joins the other arguments with spaces and appends any
 * exception's stack trace.
 */
package app.frame.core.util;

import android.util.Log;

/**
 * The app's log. Each method takes a message, or a tag and a message, or a message and an
 * exception; every name writes through one of the four levels.
 */
public class Logger {
    private static final String TAG = "App";

    /**
     * The first argument becomes the tag only when it is a String, more arguments follow and the
     * second is not a Throwable; so d("Net", "sent", 3) logs "sent 3" under tag Net, while
     * d("failed", e) logs "failed" and the trace under App.
     */
    private static void write(int level, Object... parts) {
        String tag = TAG;
        StringBuilder text = new StringBuilder();
        Throwable error = null;
        for (int i = 0; i < parts.length; i++) {
            Object p = parts[i];
            // Throwables are never joined into the text; when several are passed only the last
            // one's trace is written.
            if (p instanceof Throwable) error = (Throwable) p;
            else if (i == 0 && parts.length > 1 && p instanceof String && !(parts[1] instanceof Throwable)) tag = (String) p;
            else text.append(text.length() > 0 ? " " : "").append(p);
        }
        if (error != null) text.append('\n').append(Log.getStackTraceString(error));
        Log.println(level, tag, text.toString());
    }

    public static void d(Object... parts) { write(Log.DEBUG, parts); }

    public static void debug(Object... parts) { write(Log.DEBUG, parts); }

    public static void trace(Object... parts) { write(Log.DEBUG, parts); }

    public static void logDuration(Object... parts) { write(Log.DEBUG, parts); }

    public static void i(Object... parts) { write(Log.INFO, parts); }

    public static void info(Object... parts) { write(Log.INFO, parts); }

    public static void infoWithTag(Object... parts) { write(Log.INFO, parts); }

    public static void log(Object... parts) { write(Log.INFO, parts); }

    public static void logInfo(Object... parts) { write(Log.INFO, parts); }

    public static void logMessage(Object... parts) { write(Log.INFO, parts); }

    public static void show(Object... parts) { write(Log.INFO, parts); }

    public static void print(Object... parts) { write(Log.INFO, parts); }

    public static void warn(Object... parts) { write(Log.WARN, parts); }

    public static void warnWithTag(Object... parts) { write(Log.WARN, parts); }

    public static void e(Object... parts) { write(Log.ERROR, parts); }

    public static void error(Object... parts) { write(Log.ERROR, parts); }

    public static void logError(Object... parts) { write(Log.ERROR, parts); }

    public static void logException(Object... parts) { write(Log.ERROR, parts); }
}
