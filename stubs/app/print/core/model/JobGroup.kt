// Stand-in for the print SDK's history entry (also named HistoryEntry): a printer and its jobs.
package app.print.core.model

import app.print.core.Printer
import app.print.sdk.printer.JobRecord

data class JobGroup(val printer: Printer, val jobs: List<JobRecord>)
