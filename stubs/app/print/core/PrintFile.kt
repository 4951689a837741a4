// Stand-in for the print SDK's file to print (also named printsdk.client.core.printing.PrintFile
// and com.printing.document.file.PrintFile): a content or file URI, with its name, type and size
// read through the app's ContentResolver (printer.config.PrinterConfig's context).
package app.print.core

import android.net.Uri
import android.provider.OpenableColumns

class PrintFile(val uri: Uri) {
    private val resolver get() = printer.config.PrinterConfig.context?.contentResolver

    val name: String by lazy {
        resolver?.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
        } ?: uri.lastPathSegment ?: "document"
    }

    val mimeType: String by lazy {
        resolver?.getType(uri) ?: if (name.lowercase().endsWith(".pdf")) "application/pdf" else "image/jpeg"
    }

    val size: Long by lazy {
        resolver?.openInputStream(uri)?.use { stream -> stream.skip(Long.MAX_VALUE) } ?: 0L
    }
}
