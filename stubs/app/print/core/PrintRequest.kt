// Stand-in for the print SDK's print request (also named sdk.print.model.PrintRequest): a file to
// print on a printer with options.
package app.print.core

import app.print.core.options.PrintOptions
import java.util.UUID

data class PrintRequest(val printerId: UUID, val printFile: PrintFile, val printOptions: PrintOptions)
