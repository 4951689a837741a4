// Stand-in for the print SDK's result of a submitted job: its id and the printer's error reasons.
package sdk.print.model

import java.util.UUID

interface PrintResult {
    val jobId: UUID
    val reasons: List<Any>
}
