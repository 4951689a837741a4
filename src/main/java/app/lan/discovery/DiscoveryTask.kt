/*
 * Tracks printers seen on the LAN and reports the filtered set through a callback. The stream of
 * seen ids drives the work: each new id gets a coroutine in the caller's scope that collects that
 * printer's updates, and each id that disappears has its coroutine cancelled and its entry
 * removed. Changes to printers and calls to onUpdate happen on the main dispatcher.
 */
package app.lan.discovery

import app.filter.PrinterFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class DiscoveryTask(
    private val serviceProvider: LanPrintService,
    private val onUpdate: (List<IppPrinter>) -> Unit
) {
    /**
     * Suspends until the seen-id flow ends; the per-printer jobs belong to scope and can outlive
     * this call.
     */
    suspend fun discover(scope: CoroutineScope) {
        val jobs = mutableMapOf<UUID, Job>()
        val printers = mutableMapOf<UUID, IppPrinter>()

        serviceProvider.getService().locatorSession().prnSeenIds().collect { seen ->
            // Start watching every newly seen printer
            for (id in seen subtract jobs.keys) {
                jobs[id] = scope.launch {
                    serviceProvider.getService().locatorSession().getPrntById(id).collect { discovered ->
                        if (PrinterFilter.filter(discovered)) {
                            withContext(Dispatchers.Main) {
                                printers[id] = IppPrinter(
                                    discovered.name(),
                                    discovered.address,
                                    discovered.model(),
                                    discovered
                                )
                                // Passes a copied list, so later map changes don't alter what the
                                // callback received.
                                onUpdate(printers.values.toList())
                            }
                        }
                    }
                }
            }
            // Stop watching and drop printers that are no longer seen
            for (id in jobs.keys - seen) {
                jobs.remove(id)?.cancel()
                withContext(Dispatchers.Main) {
                    printers.remove(id)
                    onUpdate(printers.values.toList())
                }
            }
        }
    }
}
