// Stand-in for the print SDK's job options (copies, paper size, colour, orientation, sides, page
// ranges) and their choices, each named by a string. Copies run from 1 to 99; other counts are
// refused. The print screen reads the chosen values as pagerSizes/colors/orientations/sides.
package app.print.core.options

import app.print.core.model.range.RangeResult
import app.print.sdk.printer.settings.JobSetting
import com.hp.printui.R

/** Width and height in millimetres. */
enum class MediaSize(val ipp: String, val width: Double, val height: Double, private val text: Int) : JobSetting {
    A4("iso_a4_210x297mm", 210.0, 297.0, R.string.hp_print_sdk_media_a4),
    LETTER("na_letter_8.5x11in", 215.9, 279.4, R.string.hp_print_sdk_media_letter),
    A5("iso_a5_148x210mm", 148.0, 210.0, R.string.hp_print_sdk_media_a5),
    PHOTO_4X6("na_index-4x6_4x6in", 101.6, 152.4, R.string.hp_print_sdk_media_4x6);

    override fun textResId() = text
}

enum class PrintSetting(val ipp: String, private val text: Int) : JobSetting {
    COLOR("color", R.string.hp_print_sdk_color_color), MONOCHROME("monochrome", R.string.hp_print_sdk_color_mono);

    override fun textResId() = text
}

enum class PageColorMode { COLOR, GRAYSCALE }

enum class PrintOrientation(val ipp: Int, private val text: Int) : JobSetting {
    PORTRAIT(3, R.string.hp_print_sdk_orientation_portrait), LANDSCAPE(4, R.string.hp_print_sdk_orientation_landscape);

    override fun textResId() = text
}

enum class PrintedDocumentType(val ipp: String, private val text: Int) : JobSetting {
    ONE_SIDED("one-sided", R.string.hp_print_sdk_sides_one),
    TWO_SIDED_LONG_EDGE("two-sided-long-edge", R.string.hp_print_sdk_sides_long),
    TWO_SIDED_SHORT_EDGE("two-sided-short-edge", R.string.hp_print_sdk_sides_short);

    override fun textResId() = text
}

open class PrintOptions(
    copies: Int? = 1,
    var mediaSize: MediaSize = MediaSize.A4,
    var printSetting: PrintSetting = PrintSetting.COLOR,
    var orientation: PrintOrientation = PrintOrientation.PORTRAIT,
    var documentType: PrintedDocumentType = PrintedDocumentType.ONE_SIDED,
    var pageRanges: List<IntRange>? = null,
) {
    /** Ready to print a file with these capabilities: all its pages, one copy. */
    constructor(range: RangeResult) : this(pageRanges = listOf(1..range.pageCount.coerceAtLeast(1)))

    val pagerSizes: MediaSize get() = mediaSize
    val colors: PrintSetting get() = printSetting
    val orientations: PrintOrientation get() = orientation
    val sides: PrintedDocumentType get() = documentType

    fun pageSizeInfo(): MediaSize = mediaSize

    var copies: Int? = copies
        set(value) {
            require(value == null || value in 1..MAX_COPIES) { "copies must be 1..$MAX_COPIES: $value" }
            field = value
        }

    companion object {
        const val MAX_COPIES = 99
    }
}
