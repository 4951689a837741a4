// Stand-in for the print SDK's source of a preview or job: the file's options to render with.
package com.printing.model.job

import app.print.core.options.PrintOptions

class PrintSource(val options: PrintOptions)
