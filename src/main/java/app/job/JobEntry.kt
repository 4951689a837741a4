package app.job

import app.JobState
import app.PrintDocument
import app.PrintRequest
import app.PrinterRegistry
import core.LoggerFactory
import com.hp.jipp.encoding.AttributeGroup
import com.hp.jipp.encoding.MutableAttributeGroup
import com.hp.jipp.encoding.Tag
import com.hp.jipp.encoding.IppPacket
import com.hp.jipp.model.JobState as IppJobState
import com.hp.jipp.model.Operation
import com.hp.jipp.model.Status
import com.hp.jipp.model.Types
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class JobEntry(
    context: CoroutineContext,
    private val transport: Transport,
    private val formatter: Formatter,
    private val printers: PrinterRegistry,
    private var request: PrintRequest,
) : CoroutineScope {

    /** Job scope. */
    override val coroutineContext: CoroutineContext = context + SupervisorJob()

    private var jobState: JobState

    /** Printer to use. Looked up in [startPrinting]. */
    lateinit var printer: DiscoveredPrinter

    /** See [JobState.id]. */
    val jobId: UUID

    /** Created locked; printing starts once it is unlocked. */
    val startLock: Mutex

    /** Publishes the state to the client. */
    val stateFlow: MutableStateFlow<JobState>

    /**
     * Sets up the initial [JobState] and launches a coroutine that waits for [startLock] and then
     * runs [startPrinting]. Any failure there cancels the job as [IppJobState.aborted].
     */
    init {
        val id = request.id
        val jobAttributes = MutableAttributeGroup(Tag.jobAttributes)
        jobAttributes.put(Types.jobName.of(request.source.title))

        jobState = JobState(
            id = id,
            jobAttributes = jobAttributes,
        )
        jobId = jobState.id
        startLock = Mutex(true)
        stateFlow = MutableStateFlow(jobState)

        // Suspends until a caller unlocks startLock. If the job was already completed by then, for
        // example canceled before start, printing never begins.
        launch {
            startLock.lock()
            runCatching {
                if (!jobState.isCompleted) {
                    startPrinting()
                }
            }.exceptionOrNull()?.let { this@JobEntry.cancel(IppJobState.aborted, it) }
        }
    }

    /**
     * Sends [request] to the [printer] via the [transport], merges the response into the
     * [JobState] and publishes it.
     *
     * While no document is sent, a [Status.serverErrorBusy] response is retried up to three times,
     * 850 ms apart.
     *
     * @return `true` if the job is not in a terminal state after the exchange.
     */
    suspend fun exchange(
        request: IppPacket.Builder,
        sendDoc: PrintDocument? = null,
        busyRetries: Int = 0,
    ): Boolean {
        val stream = sendDoc?.stream
        // 1800000 ms while a document is sent
        val timeout = if (sendDoc != null) 1800000L else null
        val response = transport.send(printer, request, stream, timeout)
        // busyRetries counts earlier attempts. Starting from 0, this allows up to 4 sends and at most
        // 3 × 850 ms = 2550 ms of waiting. Requests that carry a document are never retried.
        if (response.status == Status.serverErrorBusy && busyRetries < 3 && sendDoc == null) {
            delay(850L)
            return exchange(request, sendDoc, busyRetries + 1)
        }

        val oldState = jobState
        // The job attributes from the response are merged into the previous ones, so attributes
        // the printer omits this time are kept.
        var newAttributes = mergeGroups(oldState.jobAttributes, response[Tag.jobAttributes])

        // Drop every [Types.jobPrinterUpTime] attribute from the merged job attributes.
        if (newAttributes?.get(Types.jobPrinterUpTime) != null) {
            // Rebuilds the group with the same tag, keeping every other attribute.
            newAttributes = AttributeGroup.groupOf(
                newAttributes.tag,
                newAttributes.filterNot {
                    it.type.name == Types.jobPrinterUpTime.name
                },
            )
        }

        // Each exchange clears any earlier result, so only the branches below can set a
        // completion.
        var newState = oldState.copy(
            jobAttributes = newAttributes,
            printerAttributes = mergeGroups(oldState.printerAttributes, response[Tag.printerAttributes]),
            result = null,
        )

        val isValidation = request.operation == Operation.validateJob
        fun newState(
            state: IppJobState,
            cause: Throwable? = null,
            attrs: IppPacket? = null,
        ) {
            newState = newState.copy(result = JobState.Completion(state, cause, attrs))
        }

        // Process the exchange.
        val reportedState = newState.jobAttributes?.getValue(Types.jobState)
        // Branch order matters: Status.serverErrorJobCanceled is checked before the status
        // threshold, and the rejection check comes before the attribute checks.
        if (response.status == Status.serverErrorJobCanceled) {
            newState(IppJobState.canceled, attrs = response)
        } else if (response.status.code >= Status.clientErrorBadRequest.code - 1) {
            newState(IppJobState.aborted, IOException("Rejected by printer"), response)
            // Runs in its own coroutine, so exchange returns without waiting for the cancel.
            launch {
                sendCancel()
                runCatching { this@JobEntry.request.document.stream.close() }
            }
        } else if (!isValidation && newState.jobAttributes == null) {
            newState(IppJobState.aborted, IOException("Missing job attributes"), response)
        } else if (!isValidation && newState.jobAttributes?.get(Types.jobId) == null) {
            newState(IppJobState.aborted, IOException("Missing job ID"), response)
        } else if (reportedState != null &&
            (reportedState == IppJobState.completed || reportedState == IppJobState.canceled || reportedState == IppJobState.aborted)
        ) {
            // The printer reports a terminal state.
            newState(reportedState)
        }

        update(newState)
        // Returns false once any terminal result has been published.
        return !jobState.isCompleted
    }

    /**
     * Tries to send a Cancel-Job request to the printer. Failures are only logged, and the
     * [JobState] remains unchanged.
     */
    private suspend fun sendCancel() {
        val jobId = jobState.jobAttributes?.getValue(Types.jobId) ?: return
        try {
            transport.send(printer, LoggerFactory.cancelJobPacket(printer.uri, printers.userName, jobId))
        } catch (e: Throwable) {
            log.warn("Could not cancel job $jobState because $e")
        }
    }

    /**
     * Updates the [JobState] and sends it to the [stateFlow], unless it is unchanged or the job
     * is already complete.
     */
    private fun update(newState: JobState) {
        // The first terminal state wins. Later updates, including cancels, are ignored.
        if (newState == jobState || jobState.isCompleted) {
            return
        }
        jobState = newState
        log.debug("update() $jobState")
        stateFlow.value = newState
    }

    /**
     * Looks up the printer, formats the [request] for it and validates it. Then sends the job in
     * a single Print-Job request, or with Create-Job and Send-Document if the printer supports
     * [Operation.createJob].
     */
    @Throws(IOException::class)
    private suspend fun startPrinting() {
        // Suspends until the registry emits a printer for this ID.
        printer = printers.find(request.printerId).first()

        log.debug("Validating $jobState")
        // The formatted request replaces the original, and every later packet is built from it.
        request = formatter.format(request, printer)

        val validatePacket = IppPacket.validateJob(printer.uri)
            .putOperationAttributes(Types.requestingUserName.of(printers.userName), Types.documentFormat.of(request.document.format))
            .putJobAttributes(request.attributeGroups)
        if (!exchange(validatePacket)) {
            return
        }

        // Without support for Operation.createJob the whole job goes in one request.
        if (!printer.attributes.getValues(Types.operationsSupported).contains(Operation.createJob)) {
            log.debug("Printing $jobState")
            val printPacket = IppPacket.printJob(printer.uri)
                .putOperationAttributes(
                    Types.requestingUserName.of(printers.userName),
                    Types.documentFormat.of(request.document.format),
                    Types.documentName.of(request.document.name),
                    Types.jobName.of(request.document.name),
                    Types.lastDocument.of(true),
                )
                .putJobAttributes(request.attributeGroups)
            if (exchange(printPacket, request.document)) {
                // Blocks until some later update publishes a terminal state.
                launch { stateFlow.first { it.isCompleted } }.join()
            }
            return
        }

        log.debug("Creating $jobState")
        val createPacket = IppPacket.createJob(printer.uri)
            .putOperationAttributes(Types.requestingUserName.of(printers.userName), Types.jobName.of(request.document.name))
            .putJobAttributes(request.attributeGroups)
        if (!exchange(createPacket)) {
            return
        }

        log.debug("Sending $jobState")
        // The waiter starts before the document is sent.
        val sendJob = launch { stateFlow.first { it.isCompleted } }
        // Throws if the printer returned no job ID. init catches this and cancels the job as
        // IppJobState.aborted.
        val jobId = jobState.jobAttributes?.getValue(Types.jobId)!!
        val sendPacket = IppPacket.sendDocument(printer.uri, jobId)
            .putOperationAttributes(
                Types.requestingUserName.of(printers.userName),
                Types.documentFormat.of(request.document.format),
                Types.documentName.of(request.document.name),
                Types.lastDocument.of(true),
            )
        if (exchange(sendPacket, request.document)) {
            sendJob.join()
        }
    }

    /**
     * Cancels the job with the [state] and [cause]: sends a Cancel-Job request if the job is not
     * complete, closes the document stream and publishes the terminal state.
     */
    fun cancel(state: IppJobState = IppJobState.canceled, cause: Throwable? = null) {
        log.debug("cancel() $jobState; $state $cause")
        launch {
            if (!jobState.isCompleted) {
                sendCancel()
            }
            runCatching { request.document.stream.close() }
            // Has no effect if an exchange already published a terminal state.
            update(jobState.copy(result = JobState.Completion(state, cause)))
            this.cancel()
        }
    }

    override fun toString(): String = "PrintJobHandler($jobState)"

    companion object {
        private val log = LoggerFactory.logger(this)
    }
}
