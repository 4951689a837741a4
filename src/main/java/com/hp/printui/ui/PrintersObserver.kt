/*
 * Stores each new printer list in the reference PrintActivity's drop-down listener reads. Once the
 * popup adapter exists, it also pushes the list into that adapter, then resizes the popup list.
 */
package com.hp.printui.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import app.print.core.Printer
import app.print.ui.PrinterPopup

class PrintersObserver(private val printerList: Ref.ObjectRef<List<Printer>>, private val popup: PrinterPopup) : Observer<List<Printer>> {

        override fun onChanged(value: List<Printer>) {
            printerList.element = value
            val adapter = popup.adapter
            if (adapter != null) {
                // failures while swapping the adapter's list are ignored
                runCatching {
                    adapter.printers.size
                    adapter.printers = printerList.element
                    adapter.notifyDataSetChanged()
                }
            }
            // This runs for every list, including ones delivered before the popup adapter exists.
            popup.adjustListHeight(printerList.element)
        }
    }
