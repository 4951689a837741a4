package app.db.history

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The print history: tables history_printer and history_job. Its implementation and the DAO's
 * (HistoryDaoImpl) are kept by hand, as Room would generate them.
 */
abstract class HistoryDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDaoImpl

    companion object {
        fun create(context: Context, name: String? = "print_history.db"): HistoryDatabase =
            if (name == null) Room.inMemoryDatabaseBuilder(context, HistoryDatabase::class.java).build()
            else Room.databaseBuilder(context, HistoryDatabase::class.java, name).build()
    }
}

@Suppress("ClassName")
class HistoryDatabase_Impl : HistoryDatabase() {
    private val dao by lazy { HistoryDaoImpl(this) }

    override fun historyDao(): HistoryDaoImpl = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS `history_printer` (`printer_id` TEXT NOT NULL, " +
                            "`printer_name` TEXT NOT NULL, `printer_uri` TEXT NOT NULL, `printer_img` TEXT NOT NULL, " +
                            "PRIMARY KEY(`printer_id`))")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `history_job` (`job_id` TEXT NOT NULL, " +
                            "`job_uuid` TEXT NOT NULL, `job_name` TEXT NOT NULL, `job_file_uri` TEXT NOT NULL, " +
                            "`job_status_info` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`job_id`))")
                    }

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "history_printer", "history_job")

    override fun clearAllTables() {
        runInTransaction {
            openHelper.writableDatabase.execSQL("DELETE FROM `history_job`")
            openHelper.writableDatabase.execSQL("DELETE FROM `history_printer`")
        }
    }
}
