// Stand-in for the print SDK's discovered LAN printer: its id, IPP URI, name, model and the
// printer attributes it reported (Get-Printer-Attributes).
package app.job

import com.hp.jipp.encoding.AttributeGroup
import com.hp.jipp.model.Types
import java.net.URI
import java.util.UUID

data class DiscoveredPrinter(
    val id: UUID,
    val uri: URI,
    val attributes: AttributeGroup,
) {
    val address: String get() = uri.host

    fun name(): String = attributes.getValue(Types.printerName)?.value ?: uri.host

    fun model(): String = attributes.getValue(Types.printerMakeAndModel)?.value ?: ""
}
