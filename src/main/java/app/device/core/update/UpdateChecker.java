/*
 * Checks whether the server offers a newer app version than the installed one, downloads the
 * package on a background thread and opens the system installer on it. The download reports
 * through a Handler: each percentage change arrives as its own message, followed by DONE or
 * FAILED. The apkFile field links download and install, so install does nothing until a download
 * has set it and the file exists.
 */
package app.device.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.dzs.projectframe.base.ProjectContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.device.util.FileUtil;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

/**
 * The app update: whether the server's version is newer than the installed one, downloading the
 * package (the handler gets the percentage as what, then DONE or FAILED) and starting its
 * installer.
 */
public class UpdateChecker {

    /**
     * Both values lie above 100, so they cannot be confused with the 0–100 percentages sent on the
     * same handler.
     */
    public static final int DONE = 101;
    public static final int FAILED = 103;

    public Context context;
    public File apkFile;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * True when remote is newer than the installed app: a plain number is a version code, a
     * dotted one ("2.1.0") is compared part by part with the version name.
     */
    public static boolean hasNewVersion(String remote) {
        // Returns false when there is no version string or no application context to compare
        // against.
        if (remote == null || remote.trim().isEmpty() || ProjectContext.appContext == null) {
            return false;
        }
        try {
            Context app = ProjectContext.appContext;
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // With no dot, the value is a version code, so "215" beats an installed code of 214. A
            // non-number ends in the catch and returns false.
            if (remote.indexOf('.') < 0) {
                return Long.parseLong(remote.trim()) > PackageInfoCompat.getLongVersionCode(info);
            }
            // With a dot, the value is compared with versionName, so "2.1.0" against "2.0.9" gives
            // 1 and returns true.
            return compareVersion(remote, info.versionName) > 0;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }

    /** Reads "version_number" of the startup result. */
    public static boolean hasNewVersion(ApiResponse result) {
        return result != null && result.getResultMap() != null
                && hasNewVersion(MapUtils.getString(result.getResultMap(), "version_number"));
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    public static int compareVersion(String a, String b) {
        // A null version becomes no parts, so every part counts as 0.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        // Runs to the longer length, so "2.1" equals "2.1.0".
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Everything from the first non-digit on is removed, so "3beta" gives 3 and "rc1" gives 0.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Downloads updateInfo's "url" into Download off the main thread, reporting to handler. */
    public void download(Map<String, Object> updateInfo, Handler handler) {
        String url = MapUtils.getString(updateInfo, "url");
        // The name is fixed, so each download overwrites the previous package.
        apkFile = new File(FileUtil.getDirPath(android.os.Environment.DIRECTORY_DOWNLOADS), "update.apk");
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // The length is -1 when the server gives none, which makes every percentage 0.
                long total = connection.getContentLength();
                in = connection.getInputStream();
                out = new FileOutputStream(apkFile);
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 4096 of 8192 bytes gives 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A message is sent only when the percentage changes, not for every buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.sendEmptyMessage(percent);
                    }
                }
                out.flush();
                handler.sendEmptyMessage(DONE);
            } catch (Exception e) {
                // A partial package is removed, so install's exists check skips it.
                apkFile.delete();
                handler.sendEmptyMessage(FAILED);
            } finally {
                FileUtil.closeQuietly(in);
                FileUtil.closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Same as download.
     */
    public void startDownload(Map<String, Object> updateInfo, Handler handler) {
        download(updateInfo, handler);
    }

    /** Opens the system installer on the downloaded package. */
    public void install() {
        // Does nothing when no package has been downloaded.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, the file goes out as a FileProvider content URI with read permission
        // granted. Earlier versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
