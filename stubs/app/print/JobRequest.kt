// Stand-in for the print SDK's accepted job: its id, printer and kind (the document's MIME type).
package app.print

import java.util.UUID

data class JobRequest(val jobId: UUID, val printerId: UUID, val kind: String)
