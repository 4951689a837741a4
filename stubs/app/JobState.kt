// Stand-in for the print SDK's job state (package app), as JobEntry uses it: the job's and the
// printer's IPP attributes and, once the job has ended, its completion.
package app

import com.hp.jipp.encoding.AttributeGroup
import com.hp.jipp.encoding.IppPacket
import java.util.UUID

data class JobState(
    val id: UUID,
    val jobAttributes: AttributeGroup? = null,
    val printerAttributes: AttributeGroup? = null,
    val result: Completion? = null,
) {
    val isCompleted: Boolean get() = result != null

    data class Completion(
        val state: com.hp.jipp.model.JobState,
        val cause: Throwable? = null,
        val attrs: IppPacket? = null,
    )
}
