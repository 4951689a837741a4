package app.lan.discovery

import android.graphics.Bitmap
import com.printing.model.job.PrintSource
import core.print.model.media.geometry.PageSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.print.common.render.session.RenderSession
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Draws the pages of a loaded document (a PDF) for the preview, each scaled to [pageSize] pixels.
 */
class Previewer(
    coroutineContext: CoroutineContext,
    session: RenderSession,
    file: File,
    private val pageSize: PageSize,
    val source: PrintSource
) {
    private val document = session.openDocument(file)

    /** The page at [pageIndex] (from 0), or null when the document has no such page. */
    suspend fun getBitmap(pageIndex: Int): Bitmap? = withContext(Dispatchers.IO) {
        document?.takeIf { pageIndex in 0 until it.pageCount }
            ?.renderPage(pageIndex, pageSize.width.toInt(), pageSize.height.toInt())
    }

    fun release() {
        document?.close()
    }
}
