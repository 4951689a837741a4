/*
 * Keeps one print job's notification in step with its LiveData updates. The observer posts an
 * initial notification on its first update, then reposts on each change, passing a Stopped job's
 * first reason. When the job finishes, it cancels the notification for a Completed job, or posts a
 * final one, and then unregisters itself.
 */
package app.print.ui

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.print.core.PrintFile
import app.print.core.PrintJob
import printer.status.job.JobStateCode.Canceled
import printer.status.job.JobStateCode.Completed
import printer.status.job.JobStateCode.Stopped
import java.util.UUID
import kotlin.jvm.internal.Ref

class JobObserver(
    private val uiModel: PrintViewModel,
    private val liveData: LiveData<PrintJob>,
    private val firstUpdate: Ref.BooleanRef,
    private val printerId: UUID,
    private val printerName: String,
    private val file: PrintFile
) : Observer<PrintJob> {
    override fun onChanged(job: PrintJob) {
        // Reuses the NotifyUtils already held by the view model and builds one from the
        // application context only when none exists, so later updates share that instance.
        uiModel.notifyUtils =
            if (uiModel.notifyUtils != null) uiModel.requireNotifyUtils() else uiModel.getApplication<Application>().applicationContext.let {
                NotifyUtils(it)
            }
        // firstUpdate is a shared mutable ref, so clearing it here is seen by anything holding the
        // same ref, and the initial notification is posted once.
        if (firstUpdate.element) {
            firstUpdate.element = false
            uiModel.requireNotifyUtils().notifyJob(
                printerId, printerName, file.uri, file.name, "", job.id, false
            )
        }
        if (job.isFinished) {
            when (job.jobStateInfo) {
                // A completed job no longer needs its notification.
                is Completed -> {
                    uiModel.getApplication<Application>().applicationContext
                        .getSystemService(Context.NOTIFICATION_SERVICE)
                        .let {
                            it as NotificationManager
                        }.cancel(job.id.hashCode())
                }
                else -> {
                    // Any finished state other than Completed posts a notification with the flag
                    // set to true, saying whether the job was canceled.
                    uiModel.requireNotifyUtils().notifyJob(
                        printerId, printerName, file.uri, file.name, "", job.id, true, job.jobStateInfo is Canceled
                    )
                }
            }
            // Unregistering after a finished state stops a re-emitted finished job from cancelling
            // or posting again.
            liveData.removeObserver(this)
        } else {
            ((job.jobStateInfo as? Stopped)?.let { "${it.reasons.firstOrNull() ?: ""}" } ?: "").let {
                uiModel.requireNotifyUtils().notifyJob(
                    printerId, printerName, file.uri, file.name, it, job.id, false
                )
            }
        }
    }
}
