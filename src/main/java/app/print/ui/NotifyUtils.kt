/*
 * Posts one notification per print job on a low-importance channel, which is created at
 * construction on Android O and later. The job id's hash is both the notification id and the
 * PendingIntent request code. So a later call for the same job replaces its notification, and
 * FLAG_UPDATE_CURRENT refreshes the extras of its broadcast. The single action sends that
 * broadcast to PrintNotificationReceiver. It is labelled cancel while the job runs and retry once
 * the job has failed.
 */
package app.print.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.hp.printui.PrintNotificationReceiver
import com.hp.printui.R
import java.util.UUID

/**
 * Posts a print job's notification (id: the job id's hash). While the job runs it offers to cancel
 * it; once it has failed or been canceled it says which and offers to send the file again. Both go
 * to PrintNotificationReceiver.
 */
class NotifyUtils(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL,
                context.getString(R.string.hp_print_sdk_notify_channel), NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun notifyJob(printerId: UUID, printerName: String, fileUri: Uri, fileName: String, message: String,
                  jobId: UUID, failed: Boolean, canceled: Boolean = false) {
        val notificationId = jobId.hashCode()
        val intent = Intent(context, PrintNotificationReceiver::class.java)
            .putExtra("HP_SDK_JOB_ID", jobId.toString())
            .putExtra("HP_SDK_NOTIFY_PRINTER_ID", printerId)
            .putExtra("HP_SDK_NOTIFY_PRINTER_NAME", printerName)
            .putExtra("HP_SDK_NOTIFY_ID", notificationId)
            .putExtra("HP_SDK_NOTIFY_URI", if (failed) fileUri.toString() else "")
        val action = PendingIntent.getBroadcast(context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // canceled is checked first, so it picks the text even when failed is also true.
        val text = if (canceled) context.getString(R.string.hp_print_sdk_notify_canceled, printerName)
                   else if (failed) context.getString(R.string.hp_print_sdk_notify_failed, printerName)
                   else context.getString(R.string.hp_print_sdk_notify_printing, printerName)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.hp_print_sdk_ic_notify)
            .setContentTitle(fileName)
            .setContentText(if (message.isEmpty()) text else "$text: $message")
            .setOngoing(!failed)
            .setProgress(0, 0, !failed)
            .addAction(0, context.getString(if (failed) R.string.hp_print_sdk_notify_retry else R.string.hp_print_sdk_notify_cancel), action)
            .build()
        manager.notify(notificationId, notification)
    }

    companion object {
        const val CHANNEL = "hp_sdk_print_jobs"
    }
}
