/*
 * Creates and versions the app's SQLite database with two tables: WiFiPwd, which holds one
 * password per network name, and the per-user device password table, whose name is shared through
 * devicePwdTable. Both DAOs open the database through this helper. An upgrade only logs the change
 * and reruns onCreate, and its IF NOT EXISTS clauses leave existing tables and rows as they are.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.frame.core.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static String devicePwdTable = "DevicePwd";
    
    /**
     * 初始化数据库创建工具
     * 
     * @param context 上下文引用
     */
    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "WELNETRA.db", null, 4);
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //历史wifi记录数据库
        String wifiUpdateTable = "CREATE TABLE IF NOT EXISTS WiFiPwd (_id INTEGER PRIMARY KEY,ssidName TEXT UNIQUE,ssidPwd TEXT,addTime TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT CURRENT_TIMESTAMP)";
        // ssidName is UNIQUE, so an insert or replace on a known name swaps the whole row and
        // takes a fresh addTime, which the trimming in WifiPwdDao depends on.
        db.execSQL(wifiUpdateTable);
        //历史密码记录数据库
        String userPwdTable = "CREATE TABLE IF NOT EXISTS " + devicePwdTable + "(_id INTEGER PRIMARY KEY,userID TEXT,stationID TEXT,deviceID TEXT,devicePwd TEXT,isChangePwd INTEGER,isFirst INTEGER)";
        db.execSQL(userPwdTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.print("更新数据库 - V "+oldVersion + "TO: " + newVersion);
        onCreate(db);
    }

}
