/*
 * Click listener for one printer row. On click it passes the printer at its stored position in the
 * adapter's list to the adapter's select listener, or does nothing when no listener is set. The
 * position is fixed when the listener is created.
 */
package app.print.ui;

import android.view.View;

public final class PrinterItemClickListener implements View.OnClickListener {
    public final PrinterPopup.PrinterListAdapter holder;

    public final int position;

    @Override
    public final void onClick(View view) {
        PrinterPopup.PrinterListAdapter.PrinterSelectListener listener = this.holder.listener;
        if (listener != null) {
            listener.onPrinterSelected(this.holder.printers.get(this.position));
        }
    }

    public PrinterItemClickListener(PrinterPopup.PrinterListAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
