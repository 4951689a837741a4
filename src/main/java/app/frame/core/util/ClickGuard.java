/*
 * Holds one shared tap timestamp: isFastClick and its two aliases compare the current elapsed time
 * with the last accepted tap, and they move that timestamp only when a tap is accepted. The other
 * methods are static wrappers over Android system services for hiding the keyboard, package
 * lookups, the notification setting, Wi-Fi state, locale, time zone, permission requests and the
 * picture picker. These wrappers keep no state.
 */
package app.frame.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import java.util.Locale;
import java.util.TimeZone;

/** Guards against repeated taps, and the small device queries the screens share. */
public class ClickGuard {
    /** Taps closer than this are repeats. */
    private static final long MIN_INTERVAL = 500;
    /**
     * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds. init sets it to
     * -MIN_INTERVAL so that the first tap is never counted as a repeat.
     */
    private static long lastClick;
    private static int pid;

    /** At the app's start: no tap yet. */
    public static void init(Context context, int processId) { pid = processId; lastClick = -MIN_INTERVAL; }

    /** True when this tap follows the last one too closely (the tap is then ignored). */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime counts from boot and does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // With the last accepted tap at 1000, a tap at 1300 is a repeat (300 < 500) and leaves
        // lastClick at 1000. A tap at 1600 is accepted and moves lastClick to 1600, so rejected
        // taps never extend the window.
        boolean fast = now - lastClick < MIN_INTERVAL;
        if (!fast) lastClick = now;
        return fast;
    }

    /**
     * The aliases share the same timestamp, so a tap accepted through any of them blocks the
     * others for 500 ms.
     */
    public static boolean isFastDoubleClick() { return isFastClick(); }

    public static boolean isBlocked() { return isFastClick(); }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) { hideSoftInput(activity); }

    public static void guard(Activity activity) { hideSoftInput(activity); }

    public static void release(Activity activity) { hideSoftInput(activity); }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty PackageInfo rather than null, so its fields keep
            // their defaults.
            return new PackageInfo();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the app may post notifications. */
    public static boolean shouldNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as not allowed.
        return nm != null && nm.areNotificationsEnabled();
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for an active, connected network of TYPE_WIFI; a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device language, e.g. "zh" or "en". */
    public static String getLanguage() { return Locale.getDefault().getLanguage(); }

    public static String getLanguageCode() { return getLanguage(); }

    /** The zone's offset from UTC, e.g. "+08:00". */
    public static String getTimeZone() {
        // Takes the offset at the current instant, so daylight saving is included; there are 60000
        // ms per minute.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign and the absolute value are formatted separately so that negative zones come out
        // right, e.g. -210 minutes gives "-03:30".
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The user's answer arrives in the activity's onRequestPermissionsResult with this request
        // code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        requestPermissions(activity, requestCode, permissions);
    }

    /** Opens the picture picker; the choice comes back to onActivityResult with the code. */
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }
}
