package app.print

import com.hp.bgp.ext.render.PdfRenderService
import com.hp.bgp.service.BackgroundPrintService

/**
 * Obtains the converter for [owner] from [PdfRenderService].
 */
class ConverterStep constructor(private val owner: BackgroundPrintService) {
    /**
     * Nothing here keeps the result, so every invocation calls connect again.
     */
    suspend operator fun invoke() = PdfRenderService.connect(owner)
}
