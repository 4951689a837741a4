package app.lan.discovery

import app.print.JobRequest
import sdk.print.model.PrintResult
import java.util.UUID

/**
 * A job accepted for a LAN printer, with the printer's error reasons at that time.
 */
data class LanPrintJob(
    override val jobId: UUID,
    val request: JobRequest,
    override val reasons: List<Any> = emptyList()
) : PrintResult
