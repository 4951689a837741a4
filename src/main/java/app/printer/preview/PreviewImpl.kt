/*
 * Renders page bitmaps of a print file for an on-screen preview, tied to the activity's lifecycle.
 * updatePreviewer builds a Previewer from the loaded document and session, getPreviewBitmaps asks
 * it for pages, and stop releases it. All three take previewMutex, so a bitmap request never runs
 * against a previewer that is being replaced or released. Bitmaps and the update callback are
 * delivered on the main thread.
 */
package app.printer.preview

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.lan.discovery.DocumentManager
import app.lan.discovery.Previewer
import core.LoggerFactory
import app.print.core.PrintFile
import com.printing.document.file.layout.PageMetrics
import com.printing.model.job.PrintSource
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import core.print.model.media.geometry.PageSize

class PreviewImpl(activity: AppCompatActivity, val file: PrintFile) : CoroutineScope {

    companion object {
        private val LOG = LoggerFactory.forOwner(this)
    }

    /**
     * A SupervisorJob that is a child of the lifecycle job is cancelled with the activity, but one
     * failing launch does not cancel its sibling work.
     */
    override val coroutineContext = activity.lifecycleScope.coroutineContext.plus(SupervisorJob(activity.lifecycleScope.coroutineContext[Job]))

    val context = activity.applicationContext
    val fileLoader = DocumentManager(coroutineContext, context, file.uri)
    val previewMutex = Mutex()
    var previewer: Previewer? = null

    var pageMetrics: PageMetrics? = null
    val previewWidth = context.resources.displayMetrics.widthPixels / 1.2 // make the width a fixed portion of the screen

    /**
     * Returns width over height, so a 2100 by 2970 media size gives about 0.707. Returns null when
     * neither a usable media size nor a page size is known.
     */
    fun getScale(): Double? {
        pageMetrics?.settings?.mediaSize?.let {
            val width = it.width
            val height = it.height
            if (width != null && height != null && height > 0) {
                return width.toDouble() / height
            }
        }
        // fall back to the ratio of the loaded document's page
        return fileLoader.pageSize.value?.let { it.aspectRatio.value.toDouble() }
    }

    fun getPreviewBitmaps(pageIndex: Int, onLoaded: (Bitmap) -> Unit) {
        launch {
            previewMutex.withLock {
                LOG.debug("Asking new previewer for bitmap at $pageIndex")
                // If no previewer has been created yet, nothing is delivered and onLoaded is never
                // called.
                previewer?.getBitmap(pageIndex)?.let { bitmap ->
                    LOG.debug("Got one, ${bitmap.width}x${bitmap.height}")
                    // hand the bitmap over on the main thread
                    withContext(Dispatchers.Main) {
                        onLoaded(bitmap)
                    }
                }
            }
        }
    }

    fun stop() {
        launch {
            previewMutex.withLock {
                previewer?.release()
                previewer = null
            }
        }
    }

    suspend fun updatePreviewer(source: PrintSource, block: suspend () -> Unit) {
        previewMutex.withLock {
            // Without a scale no previewer is built, the previous previewer stays in place, and
            // block is not run.
            val scale = getScale() ?: return@withLock

            val file = fileLoader.contentDeferred.await()
            val session = fileLoader.serviceJob.await()
            // The height follows from the ratio: with previewWidth 900 and scale 0.75, the page is
            // 900 by 1200.
            val pageSize = PageSize(previewWidth, previewWidth / scale)

            LOG.debug("Creating a new previewer for $pageSize")
            previewer?.release()
            previewer = Previewer(this@PreviewImpl.coroutineContext, session, file, pageSize, source)

            // run the callback on the main thread
            withContext(Dispatchers.Main) {
                block()
            }
        }
    }

}
