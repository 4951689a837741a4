/*
 * Downloads one video, from a URL given at bind time, into the external Movies directory on a
 * thread started from onBind. Clients get this instance through the binder and register a callback
 * with setCallback. The thread reports start, success or failure with string-resource messages,
 * announces the finished file to the media scanner, and deletes a file it created or partly wrote
 * when the transfer does not finish.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import app.device.util.FileUtil;
import app.device.util.NetworkUtils;
import app.device.util.PathUtils;
import app.device.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoadFileService extends Service {
    public String videoName;
    /**
     * Read by the thread each time it reports, so events before setCallback has run are not
     * delivered.
     */
    public LoadCallback callback;
    public String url;

    public LoadFileService() {
    }

    public class LoadBinder extends Binder {
        public LoadFileService getService() {
            return LoadFileService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        url = intent.getStringExtra("intent_string");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
                url = url.replaceFirst("http://", "https://");
            }
        }
        videoName = intent.getStringExtra("video_name");
        // Each bind starts a new thread that reads the url and videoName fields.
        new LoadThread().start();
        return new LoadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Canonical-path check with a trailing separator, so Movies2 is not taken as inside Movies; an
     * IOException means outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public interface LoadCallback {


        void onStart();

        void onSuccess(String msg);

        void onFail(String msg);
    }

    public class LoadThread extends Thread {
        @Override
        public void run() {
            if (!NetworkUtils.isNetworkAvailable(BaseContext.instance)) {
                Map<String, Object> errorMap = new HashMap<>();
                if (null != callback) {
                    callback.onFail(getString(R.string.network_fail));
                }
                return;
            }

            String moviesDir = String.valueOf(PathUtils.getExternalDirectory(Environment.DIRECTORY_MOVIES));
            String filePath = moviesDir + File.separator + videoName + ".mp4";
            File file = new File(filePath);
            // A name that resolves outside the Movies directory, for example one with ../, fails
            // before any file is created.
            if (!isInDirectory(new File(moviesDir), file)) {
                if (null != callback) {
                    callback.onFail(getString(R.string.network_fail));
                }
                return;
            }
            // Marks a file this run must delete if it stops early: true when the file was just
            // created or once writing starts, false only after both streams closed.
            boolean partial = false;
            if (!file.exists()) {
                try {
                    partial = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            HttpURLConnection conn = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                if (null != conn) {//返回不为空，则获得了连接，可以准备向本地写数据了
                    if (null != callback) {
                        callback.onStart();
                    }
                    os = new FileOutputStream(file);
                    partial = true;
                    is = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.close();
                    is.close();
                    // Cleared only after the whole body is copied and both streams closed, so the
                    // finished file survives the finally block.
                    partial = false;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));	// 发出广播通知系统媒体数据库以刷新
                    sendBroadcast(intent);
                    if (null != callback) {
                        callback.onSuccess(getString(R.string.Events_download_completed));
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an error reading the response, is
                // reported with the same network-failure text.
                if (null != callback) {
                    callback.onFail(getString(R.string.network_fail));
                }
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(os);
                FileUtil.closeQuietly(is);
                // A new file whose read fails halfway keeps partial true and is deleted; an
                // existing file that fails before its output stream opens is kept.
                if (partial) {
                    file.delete();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
