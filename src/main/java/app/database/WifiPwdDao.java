/*
 * Keeps a history of Wi-Fi passwords in the WiFiPwd table, one row per network name, capped at the
 * twenty most recently saved. Each method opens the database through its own DatabaseHelper, runs
 * one statement or query and closes the database again. Unlike the device password table, these
 * rows are not filtered by user.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiPwdDao {

    public DatabaseHelper dbHelper;

    public WifiPwdDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 根据ssidName获取wifi密码
     *
     * @param ssidName ssidName
     * @return WiFi密码
     */
    public String getWifiPwd(String ssidName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from WiFiPwd where ssidName = ?",
                new String[]{ssidName});
        try {
            if (cursor != null) {
                // A missing network and an empty stored password both end in the empty-string
                // return below, so callers cannot tell the two apart.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String pwd = cursor.getString(cursor.getColumnIndex("ssidPwd"));
                    if (!TextUtils.isEmpty(pwd)) {
                        return pwd;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return "";
    }

    /**
     * 获取数据库中的所有wifi密码
     */
    public ArrayList<Map<String, Object>> getAllWifiPwds() {
        ArrayList<Map<String, Object>> pwdList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no ORDER BY, so the list comes back in SQLite's scan order; _id is read as a
        // string.
        Cursor cursor = db.rawQuery("select * from WiFiPwd", new String[]{});
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> pwdMap = new HashMap<>();
                pwdMap.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                pwdMap.put("ssidName", cursor.getString(cursor.getColumnIndex("ssidName")));
                pwdMap.put("ssidPwd", cursor.getString(cursor.getColumnIndex("ssidPwd")));
                pwdList.add(pwdMap);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor.close();
        db.close();
        return pwdList;
    }

    /**
     * 保存新的WiFi密码
     *
     * @param ssidName wifi名称
     * @param pwd      wifi密码
     */
    public void saveWifiPwd(String ssidName, String pwd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Saving a name that already exists replaces its row, which gets a new _id and the current
        // addTime and so counts as the newest entry.
        db.execSQL("insert or replace into WiFiPwd(ssidName,ssidPwd)values(?,?)",
                new Object[]{ssidName, pwd});
        // Trimming: when more than 20 rows exist, the subquery sorts names newest first and skips
        // the first 20, so every older name is deleted. For example, with 23 rows the three oldest
        // by addTime are removed and 20 remain; with 20 or fewer rows the count test fails and
        // nothing is deleted.
        db.execSQL("delete from WiFiPwd where " +
                "(select count(ssidName) from WiFiPwd)> 20 and " +
                "ssidName in " +
                "(select ssidName from WiFiPwd order by addTime desc " +
                "limit (select count(ssidName) from WiFiPwd) offset 20 )");
        db.close();
    }

    /**
     * 更新WiFi密码
     * @param pwd wifi密码
     * @param ssidName wifi名称
     */
    public boolean updateWifiPwd(String pwd, String ssidName) {
        boolean result = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // An unknown ssidName updates zero rows and still returns true; only an exception
            // returns false.
            db.execSQL("update WiFiPwd set ssidPwd = ? where ssidName = ?", new Object[]{pwd, ssidName});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }
}
