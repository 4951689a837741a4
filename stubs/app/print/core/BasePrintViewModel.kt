// Stand-in for the print SDK's base view model of the print screen: the printers found, a
// printer's current state, and submitting a job, all through the SDK's PrinterConfig (which hands
// on to the project's LAN code: PrinterFilter, JobEntry, the Room history).
package app.print.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lan.discovery.toJobOptions
import app.print.core.config.PrinterConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import printer.status.job.JobStateFactory
import printsdk.client.core.printing.PrintException
import java.util.UUID

open class BasePrintViewModel(app: Application) : AndroidViewModel(app) {
    private val sdk = PrinterConfig.instance
    private val found = MutableLiveData<List<Printer>>()
    val printerList: LiveData<List<Printer>> get() = found
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        printer.config.PrinterConfig.INSTANCE.withContext(printer.config.PrinterConfig.context ?: app)
        viewModelScope.launch(Dispatchers.Main) {
            sdk.printers.collect { found.value = it }
        }
        sdk.discover()
    }

    fun getPrinters(): LiveData<List<Printer>> = found

    /** Asks the printer again and hands the up-to-date printer (null when it is gone) to [callback]. */
    fun queryPrinter(printerId: UUID, callback: (Printer?) -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            sdk.discover().join()
            callback(sdk.printers.value.firstOrNull { it.id == printerId })
        }
    }

    fun submitPrintJob(request: PrintRequest): LiveData<PrintJob> {
        val printer = sdk.printers.value.firstOrNull { it.id == request.printerId }
            ?: throw PrintException(PrintException.notOnlineCode(), "Printer ${request.printerId} is not online")
        if ((request.printOptions.copies ?: 1) > printer.maxCopies())
            throw PrintException(PrintException.tooManyCopiesCode(), "More than ${printer.maxCopies()} copies")
        val entry = sdk.submit(request.printerId, request.printFile.uri, printer.toJobOptions(request.printOptions))
        return MutableLiveData<PrintJob>().also { live ->
            viewModelScope.launch(Dispatchers.Main) {
                entry.stateFlow.collect { state ->
                    val code = state.result?.state?.code ?: state.jobAttributes?.getValue(com.hp.jipp.model.Types.jobState)?.code ?: 3
                    live.value = PrintJob(entry.jobId, request.printerId, JobStateFactory.create(code, emptyList()))
                }
            }
        }
    }

    override fun onCleared() {
        viewModelScope.cancel()
    }
}
