package app.device.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.welnetra.common.bean.VideoBean;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on shared storage (Pictures, Movies, avatar, voice), the local album listing
 * and turning a picked content Uri into a file path.
 */
public class FileUtil {

    /** The folder of that name on shared storage, created if missing. */
    public static String getDirPath(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDir(String name) {
        return getDirPath(name);
    }

    public static String getDirectory(String name) {
        return getDirPath(name);
    }

    private static String newPath(String dirName, String suffix) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return getDirPath(dirName) + File.separator + time + suffix;
    }

    /** A new snapshot file path in Pictures. */
    public static String getImagePath() {
        return newPath(Environment.DIRECTORY_PICTURES, ".jpg");
    }

    public static String createImagePath() {
        return getImagePath();
    }

    /** A new recording file path in Movies. */
    public static String getRecordPath() {
        return newPath(Environment.DIRECTORY_MOVIES, ".mp4");
    }

    /**
     * The files of dir ending in one of the suffixes, newest first. Each bean has the file name as
     * title, the absolute path as url, the modification time as timestamp and its date
     * ("yyyy-MM-dd HH:mm") as path, which the albums group by day.
     */
    public static ArrayList<VideoBean> getFiles(String dir, String... suffixes) {
        ArrayList<VideoBean> beans = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return beans;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (File file : files) {
            for (String suffix : suffixes) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                    VideoBean bean = new VideoBean();
                    bean.setTitle(file.getName());
                    bean.setUrl(file.getAbsolutePath());
                    bean.setTimestamp(file.lastModified());
                    bean.setPath(format.format(new Date(file.lastModified())));
                    beans.add(bean);
                    break;
                }
            }
        }
        Collections.sort(beans);
        return beans;
    }

    public static ArrayList<VideoBean> listFiles(String dir, String suffix) {
        return getFiles(dir, suffix);
    }

    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The file path behind a content Uri, read from its _data column; null when it has none. */
    public static String getPathFromContentUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    /** Like getPathFromContentUri, also for the document Uris of the system file picker. */
    public static String getPathFromDocumentUri(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return getPathFromContentUri(context, uri);
        }
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                    ? Environment.getExternalStorageDirectory() + File.separator + split[1] : null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryData(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
            Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            return queryData(context, contentUri, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
