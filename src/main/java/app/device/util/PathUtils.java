package app.device.util;

import android.os.Environment;

import java.io.File;

public class PathUtils {

    /** The shared external folder of the given type (e.g. Environment.DIRECTORY_MOVIES), created if missing. */
    public static File getExternalDirectory(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
