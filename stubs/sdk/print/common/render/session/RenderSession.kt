// Stand-in for the print SDK's PDF render session: opens a PDF file with Android's PdfRenderer and
// gives its page count, page sizes (points) and page bitmaps.
package sdk.print.common.render.session

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import core.print.model.media.geometry.PageSize
import java.io.Closeable
import java.io.File

class RenderSession : Closeable {
    private val open = mutableListOf<Document>()

    fun openDocument(file: File): Document? = runCatching {
        Document(PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)))
    }.getOrNull()?.also { synchronized(open) { open.add(it) } }

    override fun close() {
        synchronized(open) { open.toList().also { open.clear() } }.forEach { it.close() }
    }

    class Document(private val renderer: PdfRenderer) : Closeable {
        val pageCount: Int get() = renderer.pageCount

        @Synchronized
        fun getPageSize(index: Int): PageSize = renderer.openPage(index).use {
            PageSize(it.width.toDouble(), it.height.toDouble())
        }

        /** The page drawn on white, scaled to [width] x [height] pixels. */
        @Synchronized
        fun renderPage(index: Int, width: Int, height: Int): Bitmap = renderer.openPage(index).use { page ->
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                it.eraseColor(Color.WHITE)
                page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            }
        }

        @Synchronized
        override fun close() {
            runCatching { renderer.close() }
        }
    }
}
