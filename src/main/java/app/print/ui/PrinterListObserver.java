/*
 * Waits for the first non-empty printer list. On that emission it unregisters itself and selects
 * the list's first printer in the view model. Empty lists are ignored and observation continues.
 */
package app.print.ui;

import androidx.lifecycle.LiveData;

import app.print.core.Printer;

import java.util.List;

public final class PrinterListObserver implements androidx.lifecycle.Observer<List<Printer>> {

    public PrinterListObserver(LiveData liveData, PrintViewModel viewModel) {
        this.liveData = liveData;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(List<Printer> printers) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(printers, "t");
        Printer printer = kotlin.collections.CollectionsKt.firstOrNull(printers);

        if (printer != null) {
            // Removed before selecting, so later list updates cannot select a printer again.
            liveData.removeObserver(this);

            viewModel.selectPrinter(printer);
        }
    }

    public final PrintViewModel viewModel;

    public final LiveData liveData;

}
