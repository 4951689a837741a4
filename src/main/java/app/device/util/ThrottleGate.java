/*
 * Returns true when the previous call, from any caller, was at most the given milliseconds ago.
 * Every call resets the stored time.
 */
package app.device.util;

public class ThrottleGate {

    public static long lastCallTime;


    public static boolean passThrottle(int throttleThreshold) {
        long curTime = System.currentTimeMillis();
        boolean shouldThrottle = ((curTime - lastCallTime) <= throttleThreshold);
        lastCallTime = curTime;
        return shouldThrottle;
    }

}
