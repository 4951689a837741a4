package app.lan.discovery

import app.job.DiscoveredPrinter
import app.print.core.Printer
import app.print.core.options.PrintOptions
import com.hp.jipp.encoding.Attribute
import com.hp.jipp.model.Types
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

/** The job template attributes (IPP) for these options. */
fun IppPrinter.toJobOptions(options: PrintOptions): List<Attribute<*>> = listOfNotNull(
    options.copies?.let { Types.copies.of(it) },
    Types.media.of(options.mediaSize.ipp),
    Types.printColorMode.of(options.printSetting.ipp),
    Types.sides.of(options.documentType.ipp),
    Types.orientationRequested.of(com.hp.jipp.model.Orientation.all.getValue(options.orientation.ipp)),
    options.pageRanges?.takeIf { it.isNotEmpty() }?.let { Types.pageRanges.of(it) }
)

fun DiscoveredPrinter.toIppPrinter() = IppPrinter(name(), address, model(), this)
