/*
 * Stores printing history in a Room database through hand-written statements and queries. Each
 * insert compiles one SQLite statement, binds every argument's fields by position and runs the
 * whole batch in one transaction on the IO dispatcher. The two printer queries build a
 * RoomSQLiteQuery and hand it, with this DAO, to PrinterJobsLoaderA. fetchJobLists fills lists
 * keyed by printer id with a second IN query on job_uuid. The delete runs DeleteHistoryJobsCall,
 * also on the IO dispatcher.
 */
package app.db.history

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.status.job.JobStateCode

/**
 * PrinterHistoryDao as Room would implement it, over [db]: inserts, the two printer queries
 * (PrinterJobsLoaderA, which fills each printer's jobs through [fetchJobLists]) and the delete
 * (DeleteHistoryJobsCall).
 */
class HistoryDaoImpl(@JvmField val db: RoomDatabase) : PrinterHistoryDao() {
    /**
     * Turns each UUID into the string bound into an id column or query argument; the non-null
     * assertions at the call sites require a string back.
     */
    @JvmField
    val converter = UuidConverter()

    override suspend fun _insertPrinter(vararg printers: PrinterInfo) = write {
        // OR REPLACE: a printer whose printer_id is already stored has its row replaced, so
        // inserting the same printer twice leaves one row.
        val statement = db.compileStatement("INSERT OR REPLACE INTO `history_printer` " +
            "(`printer_id`,`printer_name`,`printer_uri`,`printer_img`) VALUES (?,?,?,?)")
        statement.use {
            for (printer in printers) {
                statement.bindString(1, converter.uuidToString(printer.id)!!)
                statement.bindString(2, printer.name)
                statement.bindString(3, printer.uri.toString())
                statement.bindString(4, printer.imageUri)
                // Runs inside write's transaction: if any bind or insert throws, runInTransaction
                // ends the transaction without committing, so no printer of this call is kept.
                statement.executeInsert()
            }
        }
    }

    override suspend fun _insertPrinterJob(vararg job: PrinterJobInfo) = write {
        // OR ABORT: a job_id already in the table makes executeInsert throw, which rolls back
        // every job of this call through write's transaction.
        val statement = db.compileStatement("INSERT OR ABORT INTO `history_job` (`job_id`,`job_uuid`," +
            "`job_name`,`job_file_uri`,`job_status_info`,`timestamp`) VALUES (?,?,?,?,?,?)")
        statement.use {
            for (info in job) {
                statement.bindString(1, converter.uuidToString(info.jobId)!!)
                // The printer's id goes into job_uuid, the column fetchJobLists matches its keys
                // against.
                statement.bindString(2, converter.uuidToString(info.printerId)!!)
                statement.bindString(3, info.name)
                statement.bindString(4, info.fileUri)
                statement.bindLong(5, info.status.toLong())
                statement.bindLong(6, info.timestamp)
                statement.executeInsert()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun _getPrinterWithJobs(): List<PrinterWithJobs> = withContext(Dispatchers.IO) {
        PrinterJobsLoaderA(this@HistoryDaoImpl, RoomSQLiteQuery.acquire("SELECT * FROM history_printer", 0))
            .call() as List<PrinterWithJobs>
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun _getPrinterWithJobs(vararg printerIds: UUID): List<PrinterWithJobs> = withContext(Dispatchers.IO) {
        // For three ids the SQL becomes SELECT * FROM history_printer WHERE printer_id IN (?,?,?),
        // with the ids bound to arguments 1 to 3 in the order given.
        val sql = StringUtil.newStringBuilder().append("SELECT * FROM history_printer WHERE printer_id IN (")
        StringUtil.appendPlaceholders(sql, printerIds.size)
        val query = RoomSQLiteQuery.acquire(sql.append(")").toString(), printerIds.size)
        printerIds.forEachIndexed { i, id -> query.bindString(i + 1, converter.uuidToString(id)!!) }
        PrinterJobsLoaderA(this@HistoryDaoImpl, query).call() as List<PrinterWithJobs>
    }

    /** Deletes the jobs with these ids whose state is one of [states]. */
    suspend fun deleteJobs(jobIds: Array<UUID>, states: Array<JobStateCode>) = withContext(Dispatchers.IO) {
        DeleteHistoryJobsCall(this@HistoryDaoImpl, jobIds, states).call()
        // Makes the suspend function return Unit whatever call() returns.
        Unit
    }

    /** Fills each printer id's list with the history_job rows whose job_uuid is that id. */
    fun fetchJobLists(jobLists: ArrayMap<String, ArrayList<PrinterJobInfo>>) {
        // With no printers there is nothing to fill, and this return keeps the IN list from being
        // empty.
        if (jobLists.isEmpty()) return
        val keys = jobLists.keys.filterNotNull()
        val sql = StringUtil.newStringBuilder().append("SELECT * FROM `history_job` WHERE `job_uuid` IN (")
        StringUtil.appendPlaceholders(sql, keys.size)
        val query = RoomSQLiteQuery.acquire(sql.append(")").toString(), keys.size)
        keys.forEachIndexed { i, key -> query.bindString(i + 1, key) }
        // Reads every job row whose job_uuid is one of the keys; the SQL fixes no order, so each
        // list gets its jobs in the order the database returns them.
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val printerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "job_uuid")
            while (cursor.moveToNext()) {
                // Adds the row to the list of its printer; a job_uuid with no list in the map is
                // passed over by the safe call.
                jobLists[cursor.getString(printerIndex)]?.add(PrinterJobInfo(
                    UUID.fromString(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "job_id"))),
                    UUID.fromString(cursor.getString(printerIndex)),
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "job_name")),
                    cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "job_file_uri")),
                    cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "job_status_info")),
                    cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"))))
            }
        } finally {
            // Runs even when a read or UUID.fromString throws: the cursor is closed and the query
            // is released back to Room's pool of queries.
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs block as one database transaction on the IO dispatcher, so each insert call commits all
     * of its rows or none.
     */
    private suspend fun write(block: () -> Unit) = withContext(Dispatchers.IO) {
        db.runInTransaction(block)
    }
}
