package app.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One printed job in the history. job_uuid holds the id of the printer the job went to (the
 * relation in PrinterWithJobs joins on it); job_status_info is the JobStateCode's code.
 */
@Entity(tableName = "history_job")
data class PrinterJobInfo(
    @PrimaryKey
    @ColumnInfo(name = "job_id")
    val jobId: UUID,

    @ColumnInfo(name = "job_uuid")
    val printerId: UUID,

    @ColumnInfo(name = "job_name")
    val name: String,

    @ColumnInfo(name = "job_file_uri")
    val fileUri: String,

    @ColumnInfo(name = "job_status_info")
    val status: Int,

    @ColumnInfo(name = "timestamp")
    val timestamp: Long
)
