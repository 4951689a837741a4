package app.lan.discovery

import app.job.DiscoveredPrinter
import app.print.core.Printer
import printer.status.report.Reason
import printer.status.report.ReasonReport
import java.net.URI
import java.util.UUID

/**
 * A LAN printer found by discovery and accepted by PrinterFilter. It answered, so its report is a
 * full one (no warnings, no errors).
 */
class IppPrinter(
    private val printerName: String,
    val address: String,
    val model: String,
    val discovered: DiscoveredPrinter
) : Printer() {
    override fun getId(): UUID = discovered.id

    override fun getName(): String = printerName

    override fun getUri(): URI = discovered.uri

    override fun getReasonReport(): ReasonReport<*> = ReasonReport.FullReport(emptyList<Reason>(), emptyList<Reason>())
}
