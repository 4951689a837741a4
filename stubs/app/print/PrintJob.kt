// Stand-in for the print SDK's job to submit to the background service: printer, document and
// IPP job attributes.
package app.print

import com.hp.jipp.encoding.Attribute
import java.util.UUID

data class PrintJob(val printerId: UUID, val file: FileSpec, val options: List<Attribute<*>>)
