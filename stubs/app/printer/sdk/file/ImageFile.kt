// Stand-in for the print SDK's check of a picked file (also named modules.printer.sdk.file.
// FileFormatChecker): an image (JPEG, PNG) or a PDF passes; anything else raises
// InvalidFormatException (also named FileFormatException).
package app.printer.sdk.file

import android.net.Uri

class InvalidFormatException(message: String) : Exception(message)

class ImageFile @Throws(InvalidFormatException::class) constructor(val uri: Uri) {
    val mimeType: String

    init {
        val type = printer.config.PrinterConfig.context?.contentResolver?.getType(uri)
            ?: when (uri.lastPathSegment.orEmpty().substringAfterLast('.', "").lowercase()) {
                "pdf" -> "application/pdf"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                else -> ""
            }
        if (type !in FORMATS) throw InvalidFormatException("Not an image or PDF: $uri ($type)")
        mimeType = type
    }

    companion object {
        val FORMATS = setOf("image/jpeg", "image/png", "application/pdf")
    }
}
