// Stand-in for the print SDK's capabilities of a printer for a file (also named
// app.print.sdk.printer.settings.PageRange): the copies it takes, the file's pages, and the
// paper sizes, colours, orientations and sides it offers.
package app.print.core.options

open class PrintCapabilities(val copyRange: IntRange?, val pageCount: Int) {
    val pageRange: IntRange get() = 1..pageCount
    val range: IntRange? get() = copyRange

    val pagerSizes: List<MediaSize> = MediaSize.values().toList()
    val colors: List<PrintSetting> = PrintSetting.values().toList()
    val orientations: List<PrintOrientation> = PrintOrientation.values().toList()
    val sides: List<PrintedDocumentType> = PrintedDocumentType.values().toList()
}
