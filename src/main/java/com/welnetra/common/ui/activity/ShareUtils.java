/*
 * Maps a share medium to the package of the app the share goes through, then asks the package
 * manager whether that package is installed.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Whether the app a share goes through is installed.
 */
public class ShareUtils {

    public static boolean isInstall(Context context, SHARE_MEDIA media) {
        String pkg = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE
                || media == SHARE_MEDIA.WEIXIN_FAVORITE ? "com.tencent.mm"
                : media == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : null;
        // Any medium other than the three WEIXIN ones and QQ has no package here, so it counts as
        // not installed.
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
