// Stand-in for the print SDK's history query result: a printer with its jobs.
package sdk.model

import app.db.history.PrinterInfo
import app.db.history.PrinterJobInfo

data class PrinterWithJobsResult(val printer: PrinterInfo, val jobLists: List<PrinterJobInfo>)
