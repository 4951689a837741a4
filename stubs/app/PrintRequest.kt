// Stand-in for the print SDK's job request (package app) as JobEntry reads it: the job id, the
// printer, the source's title, the document and the job template attributes (copies, page-ranges...).
package app

import com.hp.jipp.encoding.Attribute
import java.util.UUID

data class PrintRequest(
    val id: UUID,
    val printerId: UUID,
    val source: Source,
    val document: PrintDocument,
    val attributeGroups: List<Attribute<*>> = emptyList(),
) {
    data class Source(val title: String)
}
