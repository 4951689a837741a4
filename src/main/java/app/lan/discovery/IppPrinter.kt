package app.lan.discovery

import app.job.DiscoveredPrinter
import app.print.core.Printer
import app.print.core.options.PrintOptions
import com.hp.jipp.encoding.Attribute
import com.hp.jipp.model.Types
import printer.status.report.Reason
import printer.status.report.ReasonReport
import printsdk.client.core.printing.ink.InkLevel
import com.hp.jipp.cups.Cups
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

    /** The cartridges the printer reports (IPP marker-colors and marker-levels, in percent). */
    override fun inkLevels(): List<InkLevel> {
        val levels = discovered.attributes.getValues(Cups.Types.markerLevels)
        return discovered.attributes.getValues(Cups.Types.markerColors)
            .zip(levels) { color, level -> InkLevel.of(color.value, level) }
    }

    /** The same printer found again is equal, so observers that skip repeats do not ask it again. */
    override fun equals(other: Any?) = other is IppPrinter && other.id == id && other.name == name &&
        other.uri == uri && other.model == model

    override fun hashCode() = id.hashCode()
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
