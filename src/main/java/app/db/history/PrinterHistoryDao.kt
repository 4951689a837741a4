/*
 * Records printers and their jobs in history tables and reads them back with only recent jobs.
 * Writes upsert the printer row, then add one job row; reads load printers with related jobs and
 * drop older jobs in memory.
 */
package app.db.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import core.LoggerFactory
import app.print.core.Printer
import sdk.model.PrinterJob
import sdk.model.PrinterWithJobsResult
import java.util.UUID

@Dao
abstract class PrinterHistoryDao {

    /**
     * REPLACE overwrites the stored row for a repeated printer id.
     */
    @Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    protected abstract suspend fun _insertPrinter(vararg printers: PrinterInfo)

    /**
     * Room's default abort strategy applies to a duplicate job key.
     */
    @Insert
    protected abstract suspend fun _insertPrinterJob(vararg job: PrinterJobInfo)

    /**
     * Transaction keeps the printer query and the relation query consistent with each other.
     */
    @Transaction
    @Query("SELECT * FROM history_printer")
    protected abstract suspend fun _getPrinterWithJobs(): List<PrinterWithJobs>

    @Transaction
    @Query("SELECT * FROM history_printer WHERE printer_id IN (:printerIds)")
    protected abstract suspend fun _getPrinterWithJobs(vararg printerIds: UUID): List<PrinterWithJobs>


    /**
     * Loads the given printers (all printers when none are given) and keeps only
     * the jobs whose timestamp is after [since].
     */
    suspend fun getPrinterWithJobs(since: Long, vararg printerIds: UUID): List<PrinterWithJobsResult> {
        val result = if (printerIds.isEmpty()) {
            _getPrinterWithJobs()
        } else {
            _getPrinterWithJobs(*printerIds)
        }

        // Keeps jobs strictly after since: since 1000 with timestamps 900, 1000 and 1500 leaves
        // only 1500.
        return result.map { pwj ->
            PrinterWithJobsResult(
                printer = pwj.printer,
                jobLists = pwj.jobLists.filter { it.timestamp > since }
            )
        }
    }

    suspend fun insertPrinterWithJob(printer: Printer, job: PrinterJob) {
        // A null image URI is stored as an empty string.
        PrinterInfo(printer.id, printer.name, printer.uri, printer.imageUri?.toString() ?: "").let {
            _insertPrinter(it)
        }

        job.let {
            _insertPrinterJob(
                LoggerFactory.toHistoryJob(it)
            )
        }
    }
}
