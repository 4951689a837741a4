/*
 * Runs the two transfers of a speed test on new threads and reports only whether each one
 * finished. uploadTest streams a file as a chunked POST, and downloadTest reads a URL to its end.
 * Both work in 8192-byte blocks and check their volatile pause flag before each block. Each start
 * clears only its own flag, so a stop() issued earlier does not hold back a new run. The callbacks
 * run on the worker thread, not the main thread.
 */
package modules.app.core.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.device.util.FileUtil;

/**
 * The transfers of the network speed test: an upload of a file and a download, each on its own
 * thread. The screen measures the speed from the traffic counters meanwhile. Setting
 * pauseUpload / pauseDownload (or stop()) ends a transfer without calling back.
 */
public class SpeedTestUtils {

    /**
     * Volatile so that a worker thread sees a flag set by another thread at its next block.
     */
    public static volatile boolean pauseUpload;
    public static volatile boolean pauseDownload;

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public static void stop() {
        pauseUpload = true;
        pauseDownload = true;
    }

    /** POSTs the file at filePath to url. */
    public static void uploadTest(String url, String filePath, Callback callback) {
        // Cleared before the thread starts; a second concurrent upload would share this same flag.
        pauseUpload = false;
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Chunked mode sends the body as it is written instead of buffering the whole file
                // to learn its length.
                connection.setChunkedStreamingMode(8192);
                in = new FileInputStream(filePath);
                out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (pauseUpload) {
                        // Returning still runs the finally block, so the streams and connection
                        // are closed without any callback.
                        return;
                    }
                    out.write(buffer, 0, n);
                }
                out.flush();
                // Waits for the server's reply; the code itself is not checked, so any HTTP status
                // counts as success.
                connection.getResponseCode();
                callback.onSuccess();
            } catch (Exception e) {
                // An exception raised after a stop is not reported as a failure.
                if (!pauseUpload) {
                    callback.onFailure();
                }
            } finally {
                FileUtil.closeQuietly(in);
                FileUtil.closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    /** Reads url to its end, keeping nothing. */
    public static void downloadTest(String url, Callback callback) {
        pauseDownload = false;
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                // Each block is read into the buffer and discarded; only the transfer itself
                // matters.
                while (in.read(buffer) != -1) {
                    if (pauseDownload) {
                        return;
                    }
                }
                callback.onSuccess();
            } catch (Exception e) {
                if (!pauseDownload) {
                    callback.onFailure();
                }
            } finally {
                FileUtil.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
