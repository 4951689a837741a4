// Stand-in for the print SDK's check of the document kinds a LAN printer takes.
@file:JvmName("Formats")
package app.print.util

private val SUPPORTED = setOf("application/pdf", "image/jpeg", "image/png", "image/pwg-raster", "application/PCLm")

fun String.isSupported(): Boolean = this in SUPPORTED
