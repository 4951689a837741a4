// Stand-in for the print SDK's entry from the app (also named modules.printer.sdk.config.
// PrinterManager): takes the app's printer.config.PrinterConfig, starts looking for printers, and
// opens the print screen (com.hp.printui.ui.PrintActivity, extra print_file_uri) for a picked image
// or PDF. The stand-in has no image cropper: cropImage opens the print screen as openFile does.
package app.printer.sdk.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import printer.config.PrinterConfig

object PrinterManager {
    var config: PrinterConfig? = null
        private set

    fun init(config: PrinterConfig) = applyConfig(config)

    fun applyConfig(config: PrinterConfig) {
        this.config = config
        app.print.core.config.PrinterConfig.instance.discover()
    }

    @JvmStatic
    fun openFile(activity: Activity, uri: Uri, requestCode: Int) {
        activity.startActivityForResult(Intent().setClassName(activity, "com.hp.printui.ui.PrintActivity")
            .putExtra("print_file_uri", uri.toString()), requestCode)
    }

    @JvmStatic
    fun cropImage(activity: Activity, uri: Uri, requestCode: Int) = openFile(activity, uri, requestCode)
}
