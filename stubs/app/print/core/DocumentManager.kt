// Stand-in for the print SDK's preview manager (the print screen names it
// printsdk.client.core.printing.PreviewManager): renders the file's pages for the preview list with
// the chosen paper size and orientation, handing on to the print part's PreviewImpl (the file
// loaded by app.lan.discovery.DocumentManager, pages drawn by Previewer).
package app.print.core

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import app.print.core.options.PrintOrientation
import app.print.core.options.PrintOptions
import app.printer.preview.PreviewImpl
import com.printing.document.file.layout.PageMetrics
import com.printing.model.job.PrintSource
import kotlinx.coroutines.launch

class DocumentManager(activity: AppCompatActivity, file: PrintFile) {
    private val preview = PreviewImpl(activity, file)

    /** Hands page [page] (from 1) to [callback] once a preview has been made for the options. */
    fun renderPage(page: Int, callback: (Bitmap) -> Unit) = preview.getPreviewBitmaps(page - 1, callback)

    /** Makes the preview for [options], then calls [callback] on the main thread. */
    fun renderPreview(printer: Printer, options: PrintOptions, callback: Function0<*>) {
        val size = options.mediaSize
        preview.pageMetrics = PageMetrics(PageMetrics.Settings(
            if (options.orientation == PrintOrientation.LANDSCAPE) PageMetrics.Size(size.height, size.width)
            else PageMetrics.Size(size.width, size.height)))
        preview.launch {
            // A file that can't be read leaves the preview empty.
            runCatching { preview.updatePreviewer(PrintSource(options)) { callback() } }
        }
    }

    fun release() = preview.stop()
}
