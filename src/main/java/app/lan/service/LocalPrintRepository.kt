package app.lan.service

import androidx.lifecycle.LiveData
import app.print.core.Printer

/**
 * The jobs sent in this session, each with its printer and the live state of the job.
 */
class LocalPrintRepository {
    val records = mutableListOf<Pair<Printer, LiveData<*>>>()

    fun record(printer: Printer, job: LiveData<*>) {
        synchronized(records) { records.add(printer to job) }
    }
}
