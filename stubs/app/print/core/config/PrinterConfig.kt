// Stand-in for the print SDK's entry point (PrinterConfig.instance; the print screen names it
// printsdk.client.core.config.PrinterConfig). It hands the work on to the project's LAN code:
// printers are found by probing the IPP URIs of a setting (SharedPreferences hp_sdk_sp,
// hp_sdk_printer_hosts, comma-separated, e.g. ipp://<this machine>:631/ipp/print) and kept when
// PrinterFilter accepts them; jobs go out through JobEntry; finished jobs are written to the Room
// history (PrinterHistoryDao) that jobHistory() reads and clears. Settings come from
// printer.config.PrinterConfig (context, timeout, options).
package app.print.core.config

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.PrintDocument
import app.PrintRequest
import app.PrinterRegistry
import app.db.history.HistoryDatabase
import app.filter.PrinterFilter
import app.job.DiscoveredPrinter
import app.job.Formatter
import app.job.HttpTransport
import app.job.JobEntry
import app.lan.discovery.IppPrinter
import app.print.core.PrintFile
import app.print.core.Printer
import app.print.core.model.JobGroup
import app.print.sdk.printer.JobRecord
import com.hp.jipp.encoding.Attribute
import com.hp.jipp.encoding.AttributeGroup
import com.hp.jipp.encoding.IppPacket
import com.hp.jipp.encoding.Tag
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import printer.config.PrinterOption
import printer.status.job.JobStateCode
import printer.status.job.JobStateFactory
import sdk.model.PrinterJob

class PrinterConfig private constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val context: Context
        get() = printer.config.PrinterConfig.context ?: error("PrinterConfig.withContext() was not called")
    private val transport by lazy { HttpTransport(printer.config.PrinterConfig.timeout * 1000) }
    private var opened: Pair<Context, HistoryDatabase>? = null
    private val database: HistoryDatabase
        @Synchronized get() = opened?.takeIf { it.first === context }?.second
            ?: HistoryDatabase.create(context).also { opened = context to it }
    val registry = PrinterRegistry("android")
    val printers = MutableStateFlow<List<IppPrinter>>(emptyList())
    private val jobs = ConcurrentHashMap<UUID, Submitted>()

    private class Submitted(val printerId: UUID, val fileUri: Uri, val attributes: List<Attribute<*>>, val entry: JobEntry)

    private var servedContext: Context? = null

    /** Probes the printers named by the setting and keeps those PrinterFilter accepts. */
    fun discover(): kotlinx.coroutines.Job {
        // A new app context (a new process of the app) starts with no printers and jobs.
        if (servedContext !== context) {
            servedContext = context
            printers.value = emptyList()
            jobs.clear()
        }
        return find()
    }

    private fun find() = scope.launch {
        val hosts = context.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE)
            .getString("hp_sdk_printer_hosts", "").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val found = hosts.mapNotNull { host -> runCatching { probe(URI.create(host)) }.getOrNull() }
            .filter { PrinterFilter.filter(it) }
        found.forEach { registry.add(it) }
        printers.value = found.map { IppPrinter(it.name(), it.address, it.model(), it) }
    }

    private suspend fun probe(uri: URI): DiscoveredPrinter {
        val unknown = DiscoveredPrinter(UUID.nameUUIDFromBytes(uri.toString().toByteArray()), uri,
            AttributeGroup.groupOf(Tag.printerAttributes))
        val response = transport.send(unknown, IppPacket.getPrinterAttributes(uri))
        return unknown.copy(attributes = response[Tag.printerAttributes] ?: unknown.attributes)
    }

    /** Sends the file to the printer; the job's id names it in the notification and history. */
    fun submit(printerId: UUID, fileUri: Uri, attributes: List<Attribute<*>> = emptyList()): JobEntry {
        val resolver = context.contentResolver
        val name = resolver.query(fileUri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
        } ?: fileUri.lastPathSegment ?: "document"
        val document = PrintDocument(resolver.openInputStream(fileUri) ?: error("No input stream for $fileUri"),
            resolver.getType(fileUri) ?: PrintFile(fileUri).mimeType, name)
        val request = PrintRequest(UUID.randomUUID(), printerId, PrintRequest.Source(name), document, attributes)
        val entry = JobEntry(Dispatchers.IO, transport, Formatter.SUPPORTED, registry, request)
        jobs[entry.jobId] = Submitted(printerId, fileUri, attributes, entry)
        val history = database
        scope.launch {
            val end = entry.stateFlow.first { it.isCompleted }
            val printer = printers.value.firstOrNull { it.id == printerId } ?: return@launch
            val code = JobStateFactory.create(end.result!!.state.code, emptyList())
            history.historyDao().insertPrinterWithJob(printer,
                PrinterJob(entry.jobId, printerId, name, fileUri.toString(), code))
        }
        entry.startLock.unlock()
        return entry
    }

    fun cancelJob(printerId: UUID, jobId: UUID) {
        jobs[jobId]?.takeIf { it.printerId == printerId }?.entry?.cancel()
    }

    /** Sends the job's file again, with the same settings, to the same printer. */
    fun retryJob(printerId: UUID, jobId: UUID, printerName: String, uri: Uri): JobEntry =
        submit(printerId, uri, jobs[jobId]?.attributes ?: emptyList())

    fun jobHistory() = JobHistory()

    inner class JobHistory {
        fun queryJobs(callback: (List<JobGroup>) -> Unit) {
            scope.launch {
                val groups = query()
                withContext(Dispatchers.Main) { callback(groups) }
            }
        }

        fun deleteJobs(vararg jobIds: UUID, callback: (List<JobGroup>) -> Unit) {
            scope.launch {
                val final = arrayOf<JobStateCode>(JobStateCode.Completed(emptyList()),
                    JobStateCode.Canceled(emptyList()), JobStateCode.Aborted(emptyList()))
                database.historyDao().deleteJobs(arrayOf(*jobIds), final)
                val groups = query()
                withContext(Dispatchers.Main) { callback(groups) }
            }
        }

        private suspend fun query() = database.historyDao().getPrinterWithJobs(0).map { result ->
            val info = result.printer
            JobGroup(app.print.ui.PrinterInfo(info.id, info.name, info.uri, info.imageUri.takeIf { it.isNotEmpty() }?.let { URI.create(it) }),
                result.jobLists.map { JobRecord(it.jobId, it.name, it.fileUri, JobStateFactory.create(it.status, emptyList()), it.timestamp) })
        }
    }

    companion object {
        @JvmStatic
        val instance: PrinterConfig by lazy { PrinterConfig() }

        @JvmStatic
        fun allOptions(): List<PrinterOption> = printer.config.PrinterConfig.options

        /** The print screen's model, for the app that printer.config.PrinterConfig was given. */
        @JvmStatic
        fun createPrintModel() = app.print.ui.PrintViewModel(
            (printer.config.PrinterConfig.context ?: error("PrinterConfig.withContext() was not called"))
                .applicationContext as android.app.Application)
    }
}
