/*
 * Helpers for the print UI cover dp-to-pixel conversion, the saved default printer, odd and even
 * page lists, and parsing page-range text. saveDefaultPrinter and getDefaultPrinter share one
 * preferences file and key. The save writes a PrinterInfo made of id, name, uri and previewUri,
 * keeping only its @Expose fields. toRanges reads the text token by token and hands the ranges it
 * builds to mergeRanges, which uses mergeRange on neighbouring pairs.
 */
package app.print.ui

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.print.core.Printer
import kotlin.math.max

fun Context.dp2Px(dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 2.625 gives
    // 26.25 + 0.5 = 26.75, which becomes 26.
    return ((dp * (resources.displayMetrics.density) + 0.5f)).toInt()
}

fun getDefaultPrinter(context: Context): Printer? {
    val sp = context.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE)
    // Returns null when no printer has been saved.
    return sp.getString("hp_sdk_printer_default", null)?.let {
        Gson().fromJson(it, PrinterInfo::class.java)
    }
}

fun evenRangeString(maxPage: Int): String {
    val list = mutableListOf<Int>()
    // maxPage 7 gives "2,4,6", and a maxPage below 2 gives "".
    for (page in 2..maxPage step 2) {
        list.add(page)
    }
    return TextUtils.join(",", list)
}

fun oddRangeString(maxPage: Int): String {
    val list = mutableListOf<Int>()
    // maxPage 6 gives "1,3,5", and a maxPage below 1 gives "".
    for (page in 1..maxPage step 2) {
        list.add(page)
    }
    return TextUtils.join(",", list)
}

fun String.toRanges(): List<IntRange>? {
    // Each token is a digit run, an ASCII or fullwidth dash, an ASCII or fullwidth comma, or
    // whitespace. Any other character makes the result null.
    val pagesRegex = Regex("^([0-9]+|-|－|,|，|\\s+)")

    val ranges = mutableListOf<IntRange>()

    var sawRangeMark = false

    var input = this

    while (!input.isBlank()) {
        val pageMark = pagesRegex.find(input)

        if (pageMark == null) {
            return null
        } else {
            // A dash joins the last range with the next number; a leading dash starts at page 1.
            if (pageMark.value == "-" || pageMark.value == "－") {
                if (ranges.isEmpty()) {
                    ranges.add(1..1)
                }
                sawRangeMark = true
            } else {
                // Commas and whitespace parse to null and only separate numbers. A digit run too
                // large for Int is also skipped.
                val page = pageMark.value.toIntOrNull()

                if (page != null) {
                    if (sawRangeMark) {
                        if (ranges.isEmpty()) {
                            return null
                        } else {
                            sawRangeMark = false

                            ranges.lastIndex.let {
                                val start = ranges[it].first
                                // A number after a dash keeps the last range's start, so "5-2"
                                // becomes 5..2, which mergeRanges later turns around.
                                ranges[it] = start..page
                            }
                        }
                    } else {
                        ranges.add(page..page)
                    }
                }
            }

            // The regex is anchored, so each token is cut from the front of the remaining text.
            input = input.substring(pageMark.range.last + 1)
        }
    }

    // "3-5, 1" gives [3..5, 1..1], which merges to [1..1, 3..5]. "-" alone gives [1..1], and blank
    // input gives null.
    return if ((sawRangeMark && ranges.isEmpty()).not()) ranges.run { mergeRanges(this) }
        .takeUnless { ranges.isEmpty() } else null
}

// Turns reversed ranges around, sorts them and joins overlapping or adjacent ones.
fun mergeRanges(ranges: List<IntRange>): List<IntRange> {
    // Example: [5..2, 1..1, 7..8] becomes [1..1, 2..5, 7..8] after flipping and sorting, then 1..1
    // and 2..5 join as adjacent, giving [1..5, 7..8].
    return ranges.map {
        if (it.first > it.last) {
            it.last..it.first
        } else {
            it
        }
    }.sortedBy {
        it.first
    }.fold(emptyList<IntRange>()) { acc: List<IntRange>, intRange: IntRange ->
        acc.lastOrNull()?.let {
            mergeRange(it, intRange)
        }.let {
            if (it != null) {
                acc.dropLast(1).plusElement(it)
            } else {
                acc.plusElement(intRange)
            }
        }
    }
}

/**
 * Swaps the arguments so the earlier start comes first. It returns null on a gap of at least one
 * page, so 1..3 with 5..6 gives null while 1..3 with 4..6 gives 1..6.
 */
fun mergeRange(first: IntRange, second: IntRange): IntRange? {
    return if (first.first > second.first) {
        mergeRange(second, first)
    } else {
        if (first.last < second.first - 1) {
            null
        } else {
            first.first..max(first.last, second.last)
        }
    }
}

fun saveDefaultPrinter(context: Context, printer: Printer) {
    context.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE)
        .edit()
        .putString(
            "hp_sdk_printer_default",
            GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(printer.run {
                PrinterInfo(id, name, uri, previewUri)
            })
        )
        .apply()
}
