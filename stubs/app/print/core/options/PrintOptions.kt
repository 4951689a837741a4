// Stand-in for the print SDK's job options (copies, paper size, colour, orientation, sides, page
// ranges) and their choices. Copies run from 1 to 99; other counts are refused.
package app.print.core.options

enum class MediaSize(val ipp: String) { A4("iso_a4_210x297mm"), LETTER("na_letter_8.5x11in"), A5("iso_a5_148x210mm"), PHOTO_4X6("na_index-4x6_4x6in") }

enum class PrintSetting(val ipp: String) { COLOR("color"), MONOCHROME("monochrome") }

enum class PageColorMode { COLOR, GRAYSCALE }

enum class PrintOrientation(val ipp: Int) { PORTRAIT(3), LANDSCAPE(4) }

enum class PrintedDocumentType(val ipp: String) { ONE_SIDED("one-sided"), TWO_SIDED_LONG_EDGE("two-sided-long-edge"), TWO_SIDED_SHORT_EDGE("two-sided-short-edge") }

open class PrintOptions(
    copies: Int? = 1,
    var mediaSize: MediaSize = MediaSize.A4,
    var printSetting: PrintSetting = PrintSetting.COLOR,
    var orientation: PrintOrientation = PrintOrientation.PORTRAIT,
    var documentType: PrintedDocumentType = PrintedDocumentType.ONE_SIDED,
    var pageRanges: List<IntRange>? = null,
) {
    var copies: Int? = copies
        set(value) {
            require(value == null || value in 1..MAX_COPIES) { "copies must be 1..$MAX_COPIES: $value" }
            field = value
        }

    companion object {
        const val MAX_COPIES = 99
    }
}
