/*
 * Decides whether a discovered printer is supported by fetching its LEDM info over the network and
 * matching its SKU, then its model, against fixed comma-separated lists. Lookup results are kept
 * in a shared cache per printer id, so a successful lookup is reused on later calls.
 */
package app.filter

import app.printer.ledm.LedmClient
import app.job.DiscoveredPrinter
import core.LoggerFactory
import java.util.Locale
import java.util.UUID

object PrinterFilter {
    private const val MODELS = ""
    private const val SKUS =
        "7FR57D,7FR60D,7FR55D,7FR52D,7FR51D,7FR29B,7FR26B,7FR23B,7FR20B,7JA02B,7FS94B,7FT03B,1TJ11A,3YW70A,4SB23A,3YW73A,Y0F73A,5NZ74A,4SB25A,19Z12A"

    private val LOG = LoggerFactory.getLogger(this)
    private val printerCache = mutableMapOf<UUID, LedmClient.PrinterLEDM>()

    /**
     * Returns true when the printer's SKU or model is in the supported lists.
     * LEDM info is cached per printer id; a failed lookup yields false.
     */
    suspend fun filter(printer: DiscoveredPrinter): Boolean {
        // Only successes are cached; a failed request returns false and is retried on the next
        // call.
        val ledmInfo = printerCache[printer.id] ?: runCatching {
            LedmClient.requestPrinterLedmInfo(printer.uri.host).also { printerCache[printer.id] = it }
        }.getOrElse { return false }

        LOG.log("BuildConfig: model(" +
                "${MODELS}" +
                ")" +
                "+sku(" +
                "${SKUS}" +
                ")")

        LOG.log("printerLEDM: $ledmInfo")

        // Matching is case-insensitive and exact per entry: sku 7fr57d matches 7FR57D, but 7FR5
        // matches nothing.
        SKUS.lowercase(Locale.getDefault()).split(",").let {
            if (it.contains(ledmInfo.sku.lowercase(Locale.getDefault()))) return true
        }

        MODELS.lowercase(Locale.getDefault()).split(",").let {
            if (it.contains(ledmInfo.model.lowercase(Locale.getDefault()))) return true
        }

        return false
    }
}
