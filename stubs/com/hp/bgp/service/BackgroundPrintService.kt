// Stand-in for the print SDK's background print service. bind() gives the service in this process.
// Its locator session finds printers by probing the IPP URIs of a setting (SharedPreferences
// hp_sdk_sp, hp_sdk_printer_hosts, comma-separated); its job manager sends jobs through the
// project's JobEntry and cancels them.
package com.hp.bgp.service

import android.content.Context
import android.content.ContextWrapper
import app.JobState
import app.PrintDocument
import app.PrintRequest
import app.PrinterRegistry
import app.job.DiscoveredPrinter
import app.job.Formatter
import app.job.HttpTransport
import app.job.JobEntry
import app.print.JobRequest
import app.print.PrintJob
import com.hp.jipp.encoding.AttributeGroup
import com.hp.jipp.encoding.IppPacket
import com.hp.jipp.encoding.Tag
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class BackgroundPrintService(base: Context) : ContextWrapper(base) {
    private val transport = HttpTransport(printer.config.PrinterConfig.timeout * 1000)
    private val registry = PrinterRegistry("android")
    private val seen = MutableStateFlow<Map<UUID, DiscoveredPrinter>>(emptyMap())
    private val entries = ConcurrentHashMap<UUID, JobEntry>()
    val jobManager = JobManager()

    fun locatorSession() = LocatorSession()

    fun jobObserver(service: BackgroundPrintService, printerId: UUID, jobId: UUID): Flow<JobState> =
        service.entries[jobId]?.stateFlow ?: emptyFlow()

    inner class LocatorSession {
        /** Probes the printers of the setting once and emits the ids of those that answered. */
        fun prnSeenIds(): Flow<Set<UUID>> = flow {
            val hosts = getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE)
                .getString("hp_sdk_printer_hosts", "").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
            val found = hosts.mapNotNull { runCatching { probe(URI.create(it)) }.getOrNull() }
            found.forEach { registry.add(it) }
            seen.value = found.associateBy { it.id }
            emit(seen.value.keys)
        }

        fun getPrntById(id: UUID): Flow<DiscoveredPrinter> = seen.map { it[id] }.filterNotNull()
    }

    private suspend fun probe(uri: URI): DiscoveredPrinter {
        val unknown = DiscoveredPrinter(UUID.nameUUIDFromBytes(uri.toString().toByteArray()), uri,
            AttributeGroup.groupOf(Tag.printerAttributes))
        val response = transport.send(unknown, IppPacket.getPrinterAttributes(uri))
        return unknown.copy(attributes = response[Tag.printerAttributes] ?: unknown.attributes)
    }

    inner class JobManager {
        fun getPrinterById(id: UUID): DiscoveredPrinter? = seen.value[id]

        fun cancelJob(jobId: UUID) {
            entries[jobId]?.cancel() ?: throw IOException("No job $jobId")
        }

        /** Sends the job's document (read from its URI) and emits the accepted job. */
        fun submit(job: PrintJob): Flow<JobRequest> = flow {
            val stream = job.file.uri?.let { contentResolver.openInputStream(it) } ?: ByteArrayInputStream(ByteArray(0))
            val request = PrintRequest(UUID.randomUUID(), job.printerId, PrintRequest.Source(job.file.name),
                PrintDocument(stream, job.file.mimeType, job.file.name), job.options)
            val entry = JobEntry(Dispatchers.IO, transport, Formatter.SUPPORTED, registry, request)
            entries[entry.jobId] = entry
            if (job.file.uri == null) entry.cancel(com.hp.jipp.model.JobState.aborted, IOException("No document"))
            else entry.startLock.unlock()
            emit(JobRequest(entry.jobId, job.printerId, job.file.mimeType))
        }
    }

    class ServiceBinder(val service: BackgroundPrintService) : Closeable {
        override fun close() {}
    }

    companion object {
        private val services = ConcurrentHashMap<Context, BackgroundPrintService>()

        suspend fun bind(context: Context): ServiceBinder =
            ServiceBinder(services.getOrPut(context.applicationContext) { BackgroundPrintService(context.applicationContext) })
    }
}
