// Stand-in for the print SDK's file to print (also named printsdk.client.core.printing.PrintFile
// and com.printing.document.file.PrintFile): a content or file URI, with its name, type and size
// read through the app's ContentResolver (printer.config.PrinterConfig's context).
package app.print.core

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.graphics.pdf.PdfRenderer
import android.provider.OpenableColumns

class PrintFile(val uri: Uri) {
    private val resolver get() = printer.config.PrinterConfig.context?.contentResolver

    val name: String by lazy {
        resolver?.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
        } ?: uri.lastPathSegment ?: "document"
    }

    val mimeType: String by lazy {
        resolver?.getType(uri) ?: when (name.substringAfterLast('.').lowercase()) {
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            else -> "image/jpeg"
        }
    }

    val size: Long by lazy {
        resolver?.openInputStream(uri)?.use { stream ->
            val buffer = ByteArray(8192)
            var total = 0L
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                total += read
            }
            total
        } ?: 0L
    }

    /** A PDF's page count (Android's PdfRenderer); an image is one page. */
    fun pageCount(): Int {
        if (mimeType != "application/pdf") return 1
        return runCatching {
            resolver!!.openFileDescriptor(uri, "r")!!.use { fd: ParcelFileDescriptor -> PdfRenderer(fd).use { it.pageCount } }
        }.getOrDefault(1)
    }
}
