/*
 * Handles a print-job notification action by closing the status bar, reading the job, printer and
 * notification ids from the intent extras, then cancelling or retrying the job through the shared
 * PrinterConfig instance, and finally removing the notification.
 */
package com.hp.printui

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.print.core.config.PrinterConfig
import java.util.UUID

class PrintNotificationReceiver : BroadcastReceiver() {

    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context, intent: Intent) {
        //collapse statusbar
        @Suppress("SwallowedException")
        runCatching {
            val statusBarService = context.getSystemService("statusbar")
            statusBarService!!.javaClass.getMethod("collapsePanels")
                .invoke(statusBarService)
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val jobId = intent.getStringExtra("HP_SDK_JOB_ID")
        val printerUUID =
            intent.getSerializableExtra("HP_SDK_NOTIFY_PRINTER_ID") as UUID
        val notificationId = intent.getIntExtra("HP_SDK_NOTIFY_ID", 0)
        val printerName = intent.getStringExtra("HP_SDK_NOTIFY_PRINTER_NAME")

        // A missing or empty URI extra means cancel; otherwise the URI is parsed and passed to
        // retryJob along with the printer name.
        if (intent.getStringExtra("HP_SDK_NOTIFY_URI").isNullOrEmpty()) {
            PrinterConfig.instance.cancelJob(printerUUID, UUID.fromString(jobId))
        } else {
            val uri = Uri.parse(intent.getStringExtra("HP_SDK_NOTIFY_URI"))
            PrinterConfig.instance.retryJob(
                printerUUID,
                UUID.fromString(jobId),
                printerName!!,
                uri
            )
        }

        // The notification id falls back to 0 when the extra is absent.
        manager.cancel(notificationId)
    }
}
