/*
 * Pairs a printer row with the job rows whose job_uuid equals that printer's printer_id, so Room
 * loads them together.
 */
package app.db.history

import androidx.room.Embedded
import androidx.room.Relation

data class PrinterWithJobs(
    @Embedded
    val printer: PrinterInfo,
    @Relation(
        parentColumn = "printer_id",
        entityColumn = "job_uuid",
        entity = PrinterJobInfo::class
    )
    val jobLists: List<PrinterJobInfo>
)
