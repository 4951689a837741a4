// Stand-in for the print SDK's page size (also named lib.printing.core.page.PageSize): width and
// height, in points for a document page, and their ratio.
package core.print.model.media.geometry

data class PageSize(val width: Double, val height: Double) {
    val aspectRatio: Ratio get() = Ratio(if (height > 0) width / height else 0.0)

    data class Ratio(val value: Double)
}
