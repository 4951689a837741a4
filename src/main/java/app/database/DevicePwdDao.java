/*
 * Stores lock passwords for devices, scoped to the logged-in user: every query and write filters
 * on the user ID that AccountManager returns at call time, so the same device can hold separate
 * rows for different accounts. Each method opens the database through its own DatabaseHelper, runs
 * one query or statement, and closes the database before returning. Reads turn a row into a map
 * with keys deviceID, devicePwd, isChangePwd and isFirst, and an empty stored password comes back
 * as a fixed default string. The one-line methods at the end forward to the longer ones under
 * shorter names.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.device.api.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class DevicePwdDao {


    /**
     * Column names; isFirstColumn and isChangePwdColumn also seed shareValue and ownerValue, which
     * can be passed as the key argument of updateDevicePwd.
     */
    public String devicePwdColumn = "devicePwd";
    public String isChangePwdColumn = "isChangePwd";
    public String isFirstColumn = "isFirst";

    public DatabaseHelper dbHelper;

    public DevicePwdDao(Context context) {

        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 根据设备ID删除相应设备的锁密码
     *
     * @param deviceID 当前设备的ID
     */
    public void deleteDevicePwd(String deviceID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The query only checks that a row exists: the loop runs the delete at most once and then
        // breaks, and that delete removes every matching row for this device and user.
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceID, "" + AccountManager.getInstance().getUserId()});
        while (cursor.moveToNext()) {
            db.execSQL("delete from " + DatabaseHelper.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceID, AccountManager.getInstance().getUserId()});
            break;
        }
        cursor.close();
        db.close();
    }

    /**
     * 根据设备ID获取锁密码
     *
     * @param deviceID 当前设备的ID
     * @return 当前设备对应的密码
     */
    public Map<String, Object> getDevicePwd(String deviceID) {
        // Stays null when no row matches, so callers must treat null as "no saved password" rather
        // than expect an empty map.
        Map<String, Object> devicePwdMap = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceID, "" + AccountManager.getInstance().getUserId()});
        try {
            // Only the first matching row is read; saveDevicePwd deletes before it inserts, so
            // normally at most one row exists per device and user.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
                devicePwdMap = new HashMap<>();
                devicePwdMap.put("deviceID", cursor.getString(cursor.getColumnIndex("deviceID")));
                // An empty stored password is returned as a fixed default string; a SQL NULL is
                // not equal to "", so it passes through as null.
                devicePwdMap.put("devicePwd", "".equals(cursor.getString(cursor.getColumnIndex("devicePwd"))) ? "123456" : cursor.getString(cursor.getColumnIndex("devicePwd")));
                devicePwdMap.put("isChangePwd", cursor.getInt(cursor.getColumnIndex("isChangePwd")));
                devicePwdMap.put("isFirst", cursor.getInt(cursor.getColumnIndex("isFirst")));
            }
        } finally {
            // The database is closed together with the cursor, so the next call on this DAO
            // reopens it through dbHelper.
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return devicePwdMap;
    }

    /**
     * 根据当前用户ID查询所有设备锁密码
     *
     * @return 设备锁密码的所有信息
     */
    public Map<String, Map<String, Object>> getAllDevicePwds() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns an empty map, not null, when the user has no rows; results are keyed by
        // deviceID, so if two rows share a device ID, the later one in cursor order overwrites the
        // earlier.
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.devicePwdTable + " where userID = ?", new String[]{"" + AccountManager.getInstance().getUserId()});
        Map<String, Map<String, Object>> devicePwdsMaps = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> devicePwdMap = new HashMap<>();
                devicePwdMap.put("deviceID", cursor.getString(cursor.getColumnIndex("deviceID")));
                devicePwdMap.put("devicePwd", "".equals(cursor.getString(cursor.getColumnIndex("devicePwd"))) ? "123456" : cursor.getString(cursor.getColumnIndex("devicePwd")));
                devicePwdMap.put("isChangePwd", cursor.getInt(cursor.getColumnIndex("isChangePwd")));
                devicePwdMap.put("isFirst", cursor.getInt(cursor.getColumnIndex("isFirst")));
                devicePwdsMaps.put(cursor.getString(cursor.getColumnIndex("deviceID")), devicePwdMap);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        cursor.close();
        db.close();
        return devicePwdsMaps;
    }

    /**
     * 保存设备锁密码
     *  @param stationID 当前设备的stationID
     * @param deviceID  当前设备的ID
     * @param devicePwd 当前设备对应的密码
     * @param isChangePwd
     */
    public void saveDevicePwd(String stationID, String deviceID, String devicePwd, int isChangePwd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete comes first because the table has no unique constraint other than _id, so
        // insert or replace alone would add a second row for the same device and user.
        db.execSQL("delete from " + DatabaseHelper.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceID, AccountManager.getInstance().getUserId()});
        // isFirst is always written as 1, and an empty password is stored as the fixed default, so
        // rows saved here never hold an empty password.
        db.execSQL("insert or replace into " + DatabaseHelper.devicePwdTable + "(userID,stationID,deviceID,devicePwd,isChangePwd,isFirst)values(?,?,?,?,?,?)", new Object[]{AccountManager.getInstance().getUserId(), stationID, deviceID, "".equals(devicePwd) ? "123456" : devicePwd, isChangePwd, 1});
        // 关闭数据库
        db.close();
    }

    /**
     * 根据设备ID判断是否有当前设备的锁记录信息
     *
     * @param deviceID 当前的设备ID
     * @return true表示有记录信息，false表示无记录信息
     */
    public boolean hasDevice(String deviceID) {
        boolean hasDevice = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DatabaseHelper.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceID, "" + AccountManager.getInstance().getUserId()});
        // Any single matching row is enough; the loop stops after the first.
        while (cursor.moveToNext()) {
            hasDevice = true;
            break;
        }
        cursor.close();
        db.close();
        return hasDevice;
    }

    /**
     * 根据设备ID更新锁密码
     *
     * @param deviceID 当前的设备ID
     * @param pwd      要更改的锁密码
     * @return true更新成功
     */
    public boolean updateDevicePwd(String deviceID, String pwd, String key, String value) {
        boolean flag = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // key is joined into the SQL as a column name while value is bound as an argument; an
            // unknown column makes execSQL throw, which is caught and returns false. When no row
            // matches, nothing changes and true is still returned.
            db.execSQL("update " + DatabaseHelper.devicePwdTable + " set devicePwd = ? , " + key + " = ? where deviceID = ? and userID = ?", new Object[]{pwd, value, deviceID, AccountManager.getInstance().getUserId()});
            // The update commits only if this line is reached; otherwise endTransaction in the
            // finally block rolls it back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return flag;
    }

    /** The columns updateDevicePwd sets for a shared and for an owned camera. */
    public String shareValue = isFirstColumn;
    public String ownerValue = isChangePwdColumn;

    /**
     * Each of these aliases forwards its arguments unchanged and adds no logic of its own.
     */
    public boolean exists(String deviceID) { return hasDevice(deviceID); }

    public boolean update(String deviceID, String pwd, String key, String value) { return updateDevicePwd(deviceID, pwd, key, value); }

    public void insert(String stationID, String deviceID, String devicePwd, int isChangePwd) { saveDevicePwd(stationID, deviceID, devicePwd, isChangePwd); }

    public void delete(String deviceID) { deleteDevicePwd(deviceID); }

    public Map<String, Object> getDeviceInfo(String deviceID) { return getDevicePwd(deviceID); }
}
