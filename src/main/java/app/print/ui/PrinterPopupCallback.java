/*
 * Select listener for the printer popup. The chosen printer goes to the callback first, and then
 * the owner's popup window is dismissed if one exists. A null printer fails the parameter check
 * before the callback runs.
 */
package app.print.ui;

import android.widget.PopupWindow;

import app.print.core.Printer;

public final class PrinterPopupCallback implements PrinterPopup.PrinterListAdapter.PrinterSelectListener {
    @Override
    public void onPrinterSelected(Printer printer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(printer, "printer");
        callback.invoke(printer);
        PopupWindow popupWindow = this.owner.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PrinterPopupCallback(PrinterPopup owner, kotlin.jvm.functions.Function1 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public final PrinterPopup owner;

    public final kotlin.jvm.functions.Function1 callback;
}
