package app.job

import app.JobState
import app.PrintDocument
import app.PrintRequest
import app.PrinterRegistry
import app.PrinterRegistry.LoggerFactory
import g.h.a.a.c_2
import g.h.a.a.e0
import g.h.a.a.r0
import g.h.a.a.x
import g.h.a.b.a0
import g.h.a.b.h0
import g.h.a.b.h1
import g.h.a.b.m1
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
     * runs [startPrinting]. Any failure there cancels the job as [a0.g_4].
     */
    init {
        val id = request.id
        val jobAttributes = e0(r0.e)
        jobAttributes.m(m1.J3.f(request.source.title))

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
            }.exceptionOrNull()?.let { this@JobEntry.cancel(a0.g_4, it) }
        }
    }

    /**
     * Sends [request] to the [printer] via the [transport], merges the response into the
     * [JobState] and publishes it.
     *
     * While no document is sent, a [h1.T] response is retried up to three times, 850 ms apart.
     *
     * @return `true` if the job is not in a terminal state after the exchange.
     */
    suspend fun exchange(
        request: x.a_2,
        sendDoc: PrintDocument? = null,
        ipp_BUSY: Int = 0,
    ): Boolean {
        val stream = sendDoc?.stream
        // 1800000 ms while a document is sent
        val timeout = if (sendDoc != null) 1800000L else null
        val response = transport.send(printer, request, stream, timeout)
        // ipp_BUSY counts earlier attempts. Starting from 0, this allows up to 4 sends and at most
        // 3 × 850 ms = 2550 ms of waiting. Requests that carry a document are never retried.
        if (response.f() == h1.T && ipp_BUSY < 3 && sendDoc == null) {
            delay(850L)
            return exchange(request, sendDoc, ipp_BUSY + 1)
        }

        val oldState = jobState
        // The job attributes from the response are merged into the previous ones, so attributes
        // the printer omits this time are kept.
        var newAttributes = mergeGroups(oldState.jobAttributes, response.a(r0.e))

        // Drop every m1.e4 attribute from the merged job attributes.
        if (newAttributes?.c(m1.e4) != null) {
            // Rebuilds the group with the same tag, keeping every other attribute.
            newAttributes = c_2.F.a(
                newAttributes.tag,
                newAttributes.filterNot {
                    it.type.name == m1.e4.name
                },
            )
        }

        // Each exchange clears any earlier result, so only the branches below can set a
        // completion.
        var newState = oldState.copy(
            jobAttributes = newAttributes,
            printerAttributes = mergeGroups(oldState.printerAttributes, response.a(r0.h_4)),
            result = null,
        )

        val isValidation = request.b() == h0.d
        fun newState(
            state: a0,
            cause: Throwable? = null,
            attrs: x? = null,
        ) {
            newState = newState.copy(result = JobState.Completion(state, cause, attrs))
        }

        // Process the exchange.
        val reportedState = newState.jobAttributes?.c(m1.O4)
        // Branch order matters: h1.U is checked before the status threshold, and the rejection
        // check comes before the attribute checks.
        if (response.f() == h1.U) {
            newState(a0.f, attrs = response)
        } else if (response.f().a() >= h1.h_4.a() - 1) {
            newState(a0.g_4, IOException("Rejected by printer"), response)
            // Runs in its own coroutine, so exchange returns without waiting for the cancel.
            launch {
                cancelJobForResult(cause = IOException("Rejected ${request.b()}: ${response.f()}"))
            }
        } else if (!isValidation && newState.jobAttributes == null) {
            newState(a0.g_4, IOException("Missing job attributes"), response)
        } else if (!isValidation && newState.jobAttributes?.A(m1.k3) == null) {
            newState(a0.g_4, IOException("Missing job ID"), response)
        } else if (reportedState != null &&
            (reportedState == a0.h_4 || reportedState == a0.f || reportedState == a0.g_4)
        ) {
            // The printer reports a terminal state.
            newState(reportedState)
        }

        update(newState)
        // Returns false once any terminal result has been published.
        return !jobState.isCompleted
    }

    /**
     * Ends the [JobState] in [state]. If the job is not complete yet, first sends a Cancel-Job
     * request for the printer's job ID. Finally closes the document stream.
     */
    private suspend fun cancelJobForResult(
        state: a0 = a0.f,
        cause: Throwable? = null,
    ) {
        log.debug("cancel() $jobState; $state $cause")

        if (!jobState.isCompleted) {
            // Without a job ID no request is sent, and the completion carries no response
            // attributes.
            val response = jobState.jobAttributes?.c(m1.k3)?.let { jobId ->
                transport.send(printer, LoggerFactory.cancelJobPacket(printer.uri, printers.userName, jobId))
            }

            // The response status belongs to the Cancel-Job request, not to the canceled job.
            update(
                if (response?.f() == h1.b) {
                    jobState.copy(result = JobState.Completion(state, cause))
                } else {
                    jobState.copy(result = JobState.Completion(state, cause, response))
                }
            )
        }

        runCatching { request.document.stream.close() }
    }

    /**
     * Tries to send a Cancel-Job request to the printer. Failures are only logged, and the
     * [JobState] remains unchanged.
     */
    private suspend fun sendCancel() {
        val jobId = jobState.jobAttributes?.c(m1.k3) ?: return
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
     * [h0.e].
     */
    @Throws(IOException::class)
    private suspend fun startPrinting() {
        // Suspends until the registry emits a printer for this ID.
        printer = printers.find(request.printerId).first()

        log.debug("Validating $jobState")
        // The formatted request replaces the original, and every later packet is built from it.
        request = formatter.format(request, printer)

        val validatePacket = x.a.i(printer.uri)
            .h(m1.Rb.f(printers.userName), m1.t0_2.of(request.document.format))
            .f(request.attributeGroups)
        if (!exchange(validatePacket)) {
            return
        }

        // Without support for h0.e the whole job goes in one request.
        if (!printer.attributes.n(m1.D7).contains(h0.e)) {
            log.debug("Printing $jobState")
            val printPacket = x.a.f(printer.uri)
                .h(
                    m1.Rb.f(printers.userName),
                    m1.t0_2.of(request.document.format),
                    m1.E0.f(request.document.name),
                    m1.J3.f(request.document.name),
                    m1.g5.of(true),
                )
                .f(request.attributeGroups)
            if (exchange(printPacket, request.document)) {
                // Blocks until some later update publishes a terminal state.
                launch { stateFlow.first { it.isCompleted } }.join()
            }
            return
        }

        log.debug("Creating $jobState")
        val createPacket = x.a.b(printer.uri)
            .h(m1.Rb.f(printers.userName), m1.J3.f(request.document.name))
            .f(request.attributeGroups)
        if (!exchange(createPacket)) {
            return
        }

        log.debug("Sending $jobState")
        // The waiter starts before the document is sent.
        val sendJob = launch { stateFlow.first { it.isCompleted } }
        // Throws if the printer returned no job ID. init catches this and cancels the job as
        // a0.g_4.
        val jobId = jobState.jobAttributes?.c(m1.k3)!!
        val sendPacket = x.a.h(printer.uri, jobId)
            .h(
                m1.Rb.f(printers.userName),
                m1.t0_2.of(request.document.format),
                m1.E0.f(request.document.name),
                m1.g5.of(true),
            )
        if (exchange(sendPacket, request.document)) {
            sendJob.join()
        }
    }

    /**
     * Cancels the job with the [state] and [cause]: sends a Cancel-Job request if the job is not
     * complete, closes the document stream and publishes the terminal state.
     */
    fun cancel(state: a0 = a0.f, cause: Throwable? = null) {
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
