package app.print.ui;

import android.widget.PopupWindow;

import app.print.sdk.printer.Printer;

public final class PrinterPopupCallback implements PrinterPopup.PrinterListAdapter.PrinterSelectListener {
    @Override
    public void onPrinterSelected(Printer printer) {
        h.x.d.l_2.e(printer, "printer");
        callback.invoke(printer);
        PopupWindow popupWindow = this.owner.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PrinterPopupCallback(PrinterPopup owner, h.x.c.l_2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public final PrinterPopup owner;

    public final h.x.c.l_2 callback;
}
