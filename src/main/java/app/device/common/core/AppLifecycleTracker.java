/*
 * Tells whether the app is in the background from a count of started activities: each start adds
 * one, each stop subtracts one. Only the start and stop callbacks touch the count.
 */
package app.device.common.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started screens to tell whether the app is in the background.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared by every instance and written without synchronization.
     */
    public static int startedCount;

    public static boolean isBackground() {
        // Using <= 0 means the app is also treated as in the background before any activity has
        // started.
        return startedCount <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
