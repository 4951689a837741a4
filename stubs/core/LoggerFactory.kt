// Stand-in for the print SDK's logger factory, which its files name under several spellings
// (getLogger, createLogger, create, forOwner, logger): each gives a log tagged with the owner's
// class. Like the SDK's, it also builds the Cancel-Job packet for a job and turns a finished job
// into its history row.
package core

import android.util.Log
import app.db.history.PrinterJobInfo
import sdk.model.PrinterJob
import com.hp.jipp.encoding.IppPacket
import com.hp.jipp.model.Types
import java.net.URI

object LoggerFactory {
    fun getLogger(owner: Any) = PrintLog(owner.javaClass.simpleName.ifEmpty { "print" })
    fun createLogger(owner: Any) = getLogger(owner)
    fun create(owner: Any) = getLogger(owner)
    fun forOwner(owner: Any) = getLogger(owner)
    fun logger(owner: Any) = getLogger(owner)

    fun cancelJobPacket(uri: URI, user: String, jobId: Int): IppPacket.Builder =
        IppPacket.cancelJob(uri, jobId).putOperationAttributes(Types.requestingUserName.of(user))

    fun toHistoryJob(job: PrinterJob) =
        PrinterJobInfo(job.id, job.printerId, job.name, job.fileUri, job.state.code, job.timestamp)

    class PrintLog(private val tag: String) {
        fun debug(message: String) { Log.d(tag, message) }
        fun log(message: String) { Log.i(tag, message) }
        fun info(message: String) { Log.i(tag, message) }
        fun warn(message: String) { Log.w(tag, message) }
        fun error(message: String) { Log.e(tag, message) }
    }
}
