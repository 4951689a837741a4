/*
 * Downloads the file at a URL on a new thread into the shared picture folder plus dir, then asks
 * the media scanner to index it. Nothing is reported back to the caller, whether it succeeds or
 * fails.
 */
package app.device.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture into a folder under Pictures, off the main thread, and lets the gallery
 * know about it.
 */
public class PictureSaver {

    public static void saveImage(Context context, String url, String dir) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Only the application context is captured by the worker thread.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            // dir is appended to the folder path as it is, so any separator between them must come
            // from one of the two strings.
            File folder = new File(FileUtil.getDirPath(Environment.DIRECTORY_PICTURES) + dir);
            folder.mkdirs();
            // The file name is the URL's last path segment with any query dropped, e.g.
            // ".../a/p.jpg?s=1" gives "p.jpg".
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            File file = new File(folder, query >= 0 ? name.substring(0, query) : name);
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
                MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
            } catch (Exception e) {
                // Any failure, from connecting to writing, deletes the file so no partial download
                // is left, and the scan is skipped.
                file.delete();
            } finally {
                FileUtil.closeQuietly(in);
                FileUtil.closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
