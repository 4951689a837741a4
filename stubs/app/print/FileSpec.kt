// Stand-in for the print SDK's description of a document to print: name, MIME type, size and,
// where the caller has it, the URI to read it from.
package app.print

import android.net.Uri

data class FileSpec(val name: String, val mimeType: String, val size: Long, val uri: Uri? = null)
