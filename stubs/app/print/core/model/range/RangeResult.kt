// Stand-in for the print SDK's page range result for a printer and file (capabilities), and the
// options ready to print with it (all pages, one copy).
package app.print.core.model.range

import app.print.core.options.PrintCapabilities
import app.print.core.options.PrintOptions

class RangeResult(copyRange: IntRange?, pageCount: Int) : PrintCapabilities(copyRange, pageCount)

class RangeResultReady(val range: RangeResult) : PrintOptions(range)
