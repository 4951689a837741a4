package app.frame.core.util;

import com.dzs.projectframe.base.ProjectContext;

import java.io.File;

/** The app's own folders on external storage. */
public class StorageUtils {

    /** The named folder under the app's external files folder, made when missing. */
    public static File getDirectory(String name) {
        File dir = new File(ProjectContext.appContext.getExternalFilesDir(null), name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
