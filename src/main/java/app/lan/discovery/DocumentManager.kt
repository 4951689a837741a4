/*
 * Copies a content URI into a cache file and publishes its page count and page size as LiveData.
 * Construction starts two coroutines in this scope: one connects to PdfRenderService, the other
 * copies the content on the IO dispatcher and then analyzes it. PDFs are measured through the
 * render service session. Any other type is decoded as a single image and rewritten as a one-page
 * PDF. The session is closed when this scope's job completes.
 */
package app.lan.discovery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.print.PrintAttributes
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hp.bgp.ext.render.PdfRenderService
import com.hp.printsdk.R
import core.print.model.media.geometry.PageSize
import core.LoggerFactory
import sdk.print.common.render.session.RenderSession
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class DocumentManager(coroutineContext: CoroutineContext, private val context: Context, private val uri: Uri) :
    CoroutineScope {

    /**
     * A child SupervisorJob is cancelled with the parent, but a failure in one child, such as the
     * content copy, does not cancel the sibling connection.
     */
    override val coroutineContext: CoroutineContext = coroutineContext + SupervisorJob(coroutineContext[Job])

    private val pageSizeMutable = MutableLiveData<PageSize>()
    val pageSize: LiveData<PageSize> = pageSizeMutable

    private val pageCountMutable = MutableLiveData<Int>()
    val pageCount: LiveData<Int> = pageCountMutable

    /**
     * Starts eagerly on construction; analyzeContent awaits it only for PDFs.
     */
    val serviceJob: Deferred<RenderSession> = async {
        PdfRenderService.connect(context).also { session ->
            // Close the service connection once this manager's job completes
            this@DocumentManager.coroutineContext[Job]?.invokeOnCompletion {
                log.info("Closing connection to PdfRenderService")
                session.close()
            }
        }
    }

    private lateinit var mimeType: String
    private lateinit var name: String
    private lateinit var tempFile: File

    val contentDeferred: Deferred<File> = async(Dispatchers.IO) {
        runCatching {
            File(context.cacheDir, "print").apply {
                deleteOnExit()
                // Set before loadContent runs, because tempFile is lateinit and loadContent writes
                // into it.
                tempFile = this
                loadContent()
            }
            // Reads tempFile again because analyzeContent reassigns it for images.
            tempFile
        }.getOrThrow()
    }

    suspend fun loadContent() {
        val contentResolver = context.contentResolver ?: error("No content resolver")
        // Falls back to the label string when the query returns no cursor.
        name = contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        } ?: context.getString(R.string.hp_print_sdk_label_document)
        // Only an octet-stream type is refined by extension; a null type from either branch fails
        // the load.
        mimeType = when (contentResolver.getType(uri)) {
            "application/octet-stream" -> {
                // Generic type: guess the real one from the file extension
                when (name.lowercase(Locale.US).split(".").last()) {
                    "pclm" -> "application/PCLm"
                    "pwg" -> "image/pwg-raster"
                    else -> contentResolver.getType(uri)
                }
            }
            else -> contentResolver.getType(uri)
        } ?: error("No file type")
        val inputStream = contentResolver.openInputStream(uri) ?: error("No input stream")
        log.info("loadContent() created temp file $tempFile")

        // Both streams are closed by use, even if the copy fails.
        tempFile.outputStream().use { out ->
            inputStream.use {
                it.copyTo(out)
            }
        }
        analyzeContent(tempFile)
    }

    suspend fun analyzeContent(file: File) {
        log.info("analyzeContent() $file / $mimeType")
        // Every type other than PDF, including the refined PCLm and PWG types, takes this bitmap
        // path.
        if (mimeType != "application/pdf") {
            // Create PDF out of the single image
            val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            val pdfDocument = PdfDocument()

            // A4 width in points (1/72 inch)
            val a4width = PrintAttributes.MediaSize.ISO_A4.widthMils * 72 / 1000
            // For example, with a width of 595 points, a 1190×1684 bitmap gives a factor of 0.5
            // and a page height of 842.
            val factor = a4width.toFloat() / bitmap.width
            val a4height = (bitmap.height * factor).toInt()
            val matrix = Matrix().apply {
                postScale(factor, factor)
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The page is A4 wide, but its height follows the bitmap's aspect ratio, not A4's.
            PdfDocument.PageInfo.Builder(a4width, a4height, 0).create().also { pageInfo ->
                val page: PdfDocument.Page = pdfDocument.startPage(pageInfo)
                val canvas: Canvas = page.canvas

                canvas.drawBitmap(bitmap, matrix, paint)
                pdfDocument.finishPage(page)
            }

            // Writes the PDF to the same cache path, overwriting the copied image.
            tempFile = File(context.cacheDir, "print").apply {
                deleteOnExit()
                var fos: FileOutputStream? = null
                val result = runCatching {
                    fos = FileOutputStream(this)
                    pdfDocument.writeTo(fos)
                }
                // Closes the document and the stream before any write failure is rethrown.
                pdfDocument.close()
                fos?.close()
                result.getOrThrow()
            }

            // LiveData.setValue must run on the main thread.
            withContext(Dispatchers.Main) {
                pageCountMutable.value = 1
                // This size is the generated PDF page's, in points.
                pageSizeMutable.value = PageSize(a4width.toDouble(), a4height.toDouble())
            }
        } else {
            // Suspends until the service connection from serviceJob is ready.
            val renderService = serviceJob.await()
            val document = renderService.openDocument(file) ?: error("Could not open document")
            document.use {
                withContext(Dispatchers.Main) {
                    pageCountMutable.value = document.pageCount
                    // Only the first page's size is published.
                    pageSizeMutable.value = document.getPageSize(0)
                }
                // The values are read after withContext returns, so they hold the ones just set.
                log.info("Opened document: ${pageCount.value} pages, first page ${pageSize.value}")
            }
        }
    }

    companion object {
        private val log = LoggerFactory.create(this)
    }
}
