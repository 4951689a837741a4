/*
 * Supplies the lazy initializer that creates PrintActivity's view model through
 * PrinterConfig.createPrintModel.
 */
package com.hp.printui.ui

import app.print.core.config.PrinterConfig
import app.print.ui.PrintViewModel

class PrintModelInitializer : () -> PrintViewModel {

    override fun invoke(): PrintViewModel {
        return PrinterConfig.createPrintModel()
    }
}
