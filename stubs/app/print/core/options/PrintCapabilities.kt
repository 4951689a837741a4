// Stand-in for the print SDK's capabilities of a printer for a file: the copies it takes and the
// file's page count.
package app.print.core.options

open class PrintCapabilities(val copyRange: IntRange?, val pageCount: Int)
