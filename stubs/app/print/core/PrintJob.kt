// Stand-in for the print SDK's view of a submitted job (also named g.h.b.a.PrintJob): its id, the
// printer, its state, and whether it has ended.
package app.print.core

import printer.status.job.JobStateCode
import java.util.UUID

data class PrintJob(val id: UUID, val printerId: UUID, val jobStateInfo: JobStateCode) {
    val isFinished: Boolean
        get() = jobStateInfo is JobStateCode.Completed || jobStateInfo is JobStateCode.Canceled ||
            jobStateInfo is JobStateCode.Aborted
}
