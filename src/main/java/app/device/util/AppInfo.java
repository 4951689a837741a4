/*
 * Reports app and device details: the version name, a user-agent string, whether the caller is on
 * the main thread, and whether a Wi-Fi frequency falls in the 2.4 GHz band.
 */
package app.device.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;

import app.frame.core.util.ClickGuard;

public class AppInfo {

    public static String getAppVersion() {
        try {
            // Keeps the part before the first underscore, so "2.3.1_beta" gives "2.3.1". A missing
            // package yields "".
            return BaseContext.instance.getPackageManager().getPackageInfo(BaseContext.instance.getPackageName(), 0).versionName.split("_")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserAgent() {
        // Yields ACMEVISION/1.0(model;release;abi;)ZSH(app version;media version). The ABI is
        // SUPPORTED_ABIS[0] on API 21 and later, and CPU_ABI before that.
        StringBuilder mUserAgent = new StringBuilder("ACMEVISION/1.0");
        mUserAgent.append("(").append(Build.MODEL).append(";").append(Build.VERSION.RELEASE).append(";")
                .append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI).append(";")
                .append(")").append("ZSH").append("(").append(ClickGuard.getPackageInfo(BaseContext.instance).versionName).append(";").append(MediaControl.getInstance().getVersionName()).append(")");
        return mUserAgent.toString();
    }

    public static boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 2.4G频段，频率范围2400-2500
     */
    public static boolean is24GHz(int frequency) {
        // Both ends are excluded, so 2400 and 2500 give false while 2412 gives true.
        return frequency > 2400 && frequency < 2500;
    }
}
