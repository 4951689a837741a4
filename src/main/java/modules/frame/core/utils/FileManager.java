package modules.frame.core.utils;

import java.io.File;

public class FileManager {

    /** Deletes the file, or the folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return file.delete();
    }

    /** The file's size in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file.length() : 0;
    }
}
