// Stand-in for the print SDK's formatter, which fits a request to the printer. The stand-in sends
// the document as it is and keeps only the job attributes the printer reports as supported.
package app.job

import app.PrintRequest
import com.hp.jipp.model.Types

fun interface Formatter {
    fun format(request: PrintRequest, printer: DiscoveredPrinter): PrintRequest

    companion object {
        val SUPPORTED = Formatter { request, printer ->
            val supported = printer.attributes.getValues(Types.jobCreationAttributesSupported)
            if (supported.isEmpty()) request
            else request.copy(attributeGroups = request.attributeGroups.filter { it.name in supported })
        }
    }
}
