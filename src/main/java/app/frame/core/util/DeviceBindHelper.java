package app.frame.core.util;

import android.content.Context;

import com.dzs.projectframe.base.ProjectContext;

/**
 * Flags, task ids and login times kept in the app's one preference store
 * (ProjectContext.preferences); reached statically or through getInstance / getPrefs / with.
 */
public class DeviceBindHelper {
    private static final DeviceBindHelper INSTANCE = new DeviceBindHelper();

    public static DeviceBindHelper getInstance(Context context) { return INSTANCE; }

    public static DeviceBindHelper getPrefs(Context context) { return INSTANCE; }

    public static DeviceBindHelper with(Context context) { return INSTANCE; }

    public static String getString(String key, String def) { return ProjectContext.preferences.getString(key, def); }

    public static void putString(String key, String value) { ProjectContext.preferences.putString(key, value); }

    public static void put(String key, String value) { putString(key, value); }

    public static boolean getBoolean(String key) { return ProjectContext.preferences.getBoolean(key); }

    public static void putBoolean(String key, boolean value) { ProjectContext.preferences.putBoolean(key, value); }

    public static boolean getFlag(String key) { return getBoolean(key); }

    public static void putFlag(String key, boolean value) { putBoolean(key, value); }

    /** Keeps a task id under the key (a mode or a value). */
    public static void saveTaskId(Object key, String id) { putString("task_id_" + key, id); }

    public static void save(Object key, String id) { saveTaskId(key, id); }

    public static String getTaskId(Object key) { return getString("task_id_" + key, ""); }

    /** Records a session start: the last login time becomes now. */
    public static void update(Object session) { ProjectContext.preferences.putLong("last_time", System.currentTimeMillis()); }

    /** The last login time (epoch ms), 0 when none. */
    public static long getLastTime() { return ProjectContext.preferences.getLong("last_time"); }

    public static void putLockTime(long seconds) { ProjectContext.preferences.putLong("lock_time", seconds); }
}
