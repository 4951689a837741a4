// Stand-in for the print SDK's record of a finished job, as the history stores it: the job's and
// its printer's ids, the document's name and URI, its state and when it ended.
package sdk.model

import printer.status.job.JobStateCode
import java.util.UUID

data class PrinterJob(
    val id: UUID,
    val printerId: UUID,
    val name: String,
    val fileUri: String,
    val state: JobStateCode,
    val timestamp: Long = System.currentTimeMillis(),
)
