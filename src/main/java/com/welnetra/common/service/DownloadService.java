/*
 * Downloads a list of videos, each given as a map with a name and a play URL, into a storage
 * directory one after another on a thread started at bind time. Each finished file is announced to
 * the media scanner. A listener, if set, gets each success with the item's map and each failure
 * with an empty map. The list from the binding intent replaces the one built in the constructor.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.welnetra.common.app.BaseContext;

import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.StorageUtils;
import app.device.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载服务
 */
public class DownloadService extends Service {
    public ArrayList<Map<String, Object>> downloadList;
    public DownloadListener listener;

    public DownloadService() {
        downloadList = new ArrayList<>();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Unchecked cast of the serialized extra; every bind starts a new download thread.
        downloadList = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("intent_bean");
        new DownloadThread().start();
        return new DownloadBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadBinder extends Binder {
    }

    /**
     * Compares canonical paths, which resolve dots and links, and adds a trailing separator so a
     * sibling such as /d/DownFile2 does not pass as inside /d/DownFile. Any IOException counts as
     * outside.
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

    public class DownloadThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < downloadList.size(); i++) {
                // Network is checked before each item; if it is down, one failure is reported and
                // the remaining items are dropped.
                if (!NetworkUtils.isNetworkAvailable(BaseContext.instance)) {
                    Map<String, Object> errorMap = new HashMap<>();
                    if (null != listener) {
                        listener.onFail(errorMap);
                    }
                    return;
                }
                Map<String, Object> bean = downloadList.get(i);
                String videoName = MapUtils.getString(bean, "video_name");
                String url = MapUtils.getString(bean, "play_url");

                HttpURLConnection conn = null;
                String downloadDir = String.valueOf(StorageUtils.getDirectory("DownFile"));
                // The name is taken from the map as is, so one containing ../ can resolve outside
                // the directory; the check below reports that item as failed and moves on to the
                // next.
                String filePath = downloadDir + File.separator + videoName + ".mp4";
                Logger.debug("下载位置：" + filePath);
                File file = new File(filePath);
                if (!isInDirectory(new File(downloadDir), file)) {
                    Map<String, Object> errorMap = new HashMap<>();
                    if (null != listener) {
                        listener.onFail(errorMap);
                    }
                    continue;
                }
                // Creation errors are only printed; opening the output stream below creates the
                // file anyway.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    if (null != conn) {//返回不为空，则获得了连接，可以准备向本地写数据了
                        // Both streams close when the block ends, also on error; data is copied in
                        // 1024-byte chunks until read returns -1.
                        try (OutputStream os = new FileOutputStream(file); InputStream is = conn.getInputStream()) {
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));	// 发出广播通知系统媒体数据库以刷新
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an error reading the response,
                    // reports once and skips onSuccess for this item; the finally block still
                    // disconnects.
                    Map<String, Object> errorMap = new HashMap<>();
                    if (null != listener) {
                        listener.onFail(errorMap);
                    }
                    e.printStackTrace();
                    continue;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (null != listener) {
                    // Listener calls run on the download thread, not the main thread.
                    listener.onSuccess(bean);
                }
            }
        }
    }

    public interface DownloadListener {
        void onSuccess(Map<String, Object> map);

        void onFail(Map<String, Object> map);
    }

}
