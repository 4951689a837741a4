/*
 * Measures download speed for a uid from its cumulative received bytes, keeping the previous
 * sample between calls.
 */
package app.device.util;

import android.net.TrafficStats;

public class NetSpeedCalculator {

    public long lastTime = 0;
    public long lastBytes = 0;

    public String getSpeed(int mUid) {
        try {
            long curBytes = getUidRxKb(mUid);
            long curTime = System.currentTimeMillis();
            // Multiplies the KB difference by 1000 and divides by elapsed milliseconds to get
            // KB/s, so 500 KB in 2000 ms gives 250. The first call gives 0. Two calls within one
            // millisecond throw and return "0kb/s" with the samples unchanged.
            long curSpeed = lastTime == 0 ? 0 : (curBytes - lastBytes) *1000 / (curTime - lastTime);
            lastTime = curTime;
            lastBytes = curBytes;
            return curSpeed + "kb/s";
        } catch (Exception e) {
            return "0kb/s";
        }
    }

    public long getUidRxKb(int uid) {
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(uid) / 1024);
    }
}
