package app.lan.service

import androidx.lifecycle.LiveData
import app.print.core.PrintRequest
import app.print.core.Printer
import sdk.print.model.PrintResult
import java.util.UUID

/**
 * What the print screen asks of a printing back end: the printers found, one printer's current
 * state, printing and cancelling jobs.
 */
interface PrinterService {
    fun observePrinters(): LiveData<List<Printer>>

    fun refreshPrinter(printerId: UUID, callback: (Printer?) -> Unit)

    fun cancelPrintJob(jobId: UUID)

    fun print(request: PrintRequest): LiveData<PrintResult>

    fun close()
}
