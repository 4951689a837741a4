// Stand-in for the print SDK's registry of discovered printers (package app): finds a printer by
// id as it is discovered, and names the requesting user.
package app

import app.job.DiscoveredPrinter
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class PrinterRegistry(val userName: String) {
    private val printers = MutableStateFlow<Map<UUID, DiscoveredPrinter>>(emptyMap())

    fun add(printer: DiscoveredPrinter) {
        printers.value = printers.value + (printer.id to printer)
    }

    fun remove(id: UUID) {
        printers.value = printers.value - id
    }

    fun all(): List<DiscoveredPrinter> = printers.value.values.toList()

    fun find(id: UUID): Flow<DiscoveredPrinter> = printers.map { it[id] }.filterNotNull()
}
