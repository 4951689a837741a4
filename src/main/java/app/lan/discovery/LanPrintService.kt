/*
 * Discovers LAN printers and submits and cancels print jobs through a background print service.
 * The printer list LiveData and the service binder are both created on first use and cached in
 * fields. `print` looks the printer up in the latest discovered list, builds a `PrintJob` and
 * submits it to the service's job manager. Each emitted `JobRequest` is recorded in `localRepo`
 * and mapped to a `PrintResult` with the printer's current error reasons. `close` drops the
 * binder, so the next service call binds again.
 */
package app.lan.discovery

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lan.service.LocalPrintRepository
import app.lan.service.PrinterService
import core.LoggerFactory.PrintLog as Logger
import core.LoggerFactory
import app.print.FileSpec
import app.print.JobRequest
import app.print.PrintJob
import app.print.util.isSupported
import com.hp.bgp.service.BackgroundPrintService
import app.print.core.PrintRequest
import sdk.print.model.PrintResult
import app.print.core.Printer
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanPrintService(private val scope: CoroutineScope,
                      private val context: Context,
                      private val localRepo: LocalPrintRepository) : PrinterService {

    private val logger: Logger = LoggerFactory.createLogger(this)
    private var printers: LiveData<List<Printer>>? = null
    private var serviceBinder: BackgroundPrintService.ServiceBinder? = null

    /**
     * The first call creates the LiveData, caches it and starts discovery once; later calls return
     * the same instance. It holds no value until discovery delivers a list.
     */
    override fun observePrinters(): LiveData<List<Printer>> = printers ?: MutableLiveData<List<Printer>>().also {
        val listObserver = PrinterListObserver(it, this)
        printers = it
        val task = DiscoveryTask(this, listObserver)
        scope.launch(Dispatchers.Default) {
            task.discover(this)
        }
    }

    /**
     * Jobs whose kind is not supported are returned as they are; for the others the printer is
     * refreshed first so that its current error reasons are attached to the job.
     */
    private suspend fun toHpPrintJob(request: JobRequest, printerService: PrinterService): PrintResult {
        if (!request.kind.isSupported())
            return LanPrintJob(request.jobId, request)

        // Suspends until `refreshPrinter` invokes its callback on the main thread; an unknown
        // printer (null) yields an empty reasons list.
        return suspendCoroutine { cont ->
            printerService.refreshPrinter(request.printerId) { printer: Printer? ->
                val reasons = printer?.statusReport?.errorReasons ?: emptyList()
                cont.resume(LanPrintJob(request.jobId, request, reasons))
            }
        }
    }

    internal suspend fun getService(): BackgroundPrintService {
        // Binds on first use and reuses the binder until `close` clears it.
        val binder = serviceBinder ?: BackgroundPrintService.bind(context).also { serviceBinder = it }
        return binder.service
    }

    override fun refreshPrinter(printerId: UUID, callback: (Printer?) -> Unit) {
        scope.launch(Dispatchers.Default) {
            val localPrinter = getService().jobManager.getPrinterById(printerId)

            // map to the IPP printer and deliver it on the main thread
            withContext(Dispatchers.Main) {
                // The callback gets null when the job manager has no printer with this id.
                callback(localPrinter?.toIppPrinter())
            }
        }
    }

    override fun cancelPrintJob(jobId: UUID) {
        scope.launch(Dispatchers.Default) {
            // Failures, whether from binding or from cancelling, are only logged and never reach
            // the caller.
            runCatching {
                getService().jobManager.cancelJob(jobId)
            }.onFailure { err ->
                logger.error("Failed to cancel the job with uuid $jobId: $err")
            }.onSuccess {
                logger.info("Cancel the job with uuid $jobId successfully")
            }
        }
    }

    /**
     * Launches a coroutine for execution in the [background print service][BackgroundPrintService] and
     * forwards emissions to the returned [LiveData] object.
     */
    private fun <T> runWithService(block: suspend BackgroundPrintService.() -> Flow<T>): LiveData<T> =
            MutableLiveData<T>().apply {
                // LiveData's `value` setter must run on the main thread, so this relies on `scope`
                // collecting on the main dispatcher.
                scope.launch {
                    getService().block().collect { result ->
                        this@apply.value = result
                    }
                }
            }

    override fun close() {
        logger.info("close")
        // Setting the field to null makes the next `getService` call bind a new service.
        serviceBinder?.close()
        serviceBinder = null
    }

    override fun print(request: PrintRequest): LiveData<PrintResult> = runWithService {
        // Only the current list value is checked; before discovery delivers, this is null and
        // nothing is submitted.
        val printer = observePrinters().value?.find { it.id == request.printerId }
        if (printer != null) {
            val file = request.printFile
            val printJob = PrintJob(request.printerId,
                    FileSpec(file.name, file.mimeType, file.size, file.uri),
                    (printer as IppPrinter).toJobOptions(request.printOptions))

            // hook the request flow to record each request in the local repository and refresh the printer
            // to fetch its error reasons
            this.jobManager.submit(printJob).mappedPrintFlow(printJob)
        } else {
            logger.error("The printer with uuid ${request.printerId} is not found!")
            // An empty flow never emits, so the returned LiveData never receives a value.
            flow {}
        }
    }

    /**
     * For each `JobRequest`, the matching printer is recorded in `localRepo` with a new LiveData
     * that observes that job. Each emission starts its own collection.
     */
    private fun Flow<JobRequest>.mappedPrintFlow(printJob: PrintJob) = map { jobRequest ->
        observePrinters().value?.find { it.id == printJob.printerId }
            ?.also { p -> localRepo.record(p, runWithService { jobObserver(this, printJob.printerId, jobRequest.jobId) }) }
        // A result is produced even when the printer is absent from the list and nothing was
        // recorded.
        toHpPrintJob(jobRequest, this@LanPrintService)
    }

    private class PrinterListObserver(private val printerSink: MutableLiveData<List<Printer>>,
                                      private val owner: LanPrintService) : (List<Printer>) -> Unit {
        /**
         * Discovery passes the full list each time, so each call replaces the previous value
         * rather than adding to it.
         */
        override fun invoke(printerList: List<Printer>) {
            owner.logger.info("Current number of printers: ${printerList.size}")
            printerSink.value = printerList
        }
    }
}
