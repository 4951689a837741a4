// Stand-in for the print SDK's record of one job in the history: its id, document name and URI,
// state and end time. A job is completed once its state is final (completed, canceled, aborted).
package app.print.sdk.printer

import printer.status.job.JobStateCode
import java.util.Date
import java.util.UUID

data class JobRecord(
    val id: UUID,
    val name: String,
    val fileUri: String,
    val state: JobStateCode,
    val timestamp: Long,
) {
    val isCompleted: Boolean
        get() = state is JobStateCode.Completed || state is JobStateCode.Canceled || state is JobStateCode.Aborted

    val time: Date get() = Date(timestamp)
}
