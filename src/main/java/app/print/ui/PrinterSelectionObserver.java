/*
 * Observer that selectPrinter attaches to the distinct printer stream. On each emission it asks
 * the view model to query the printer captured at construction, passing a FileStateLambda built
 * around this observer as the callback.
 */
package app.print.ui;

import androidx.lifecycle.LiveData;

import app.print.core.Printer;

// 持有了viewModel的引用
public final class PrinterSelectionObserver implements androidx.lifecycle.Observer {

    @Override
    public void onChanged(Object value) {
        Printer selected = (Printer) value;
        this.viewModel.queryPrinter(this.printer.getId(), new FileStateLambda(this));
    }

    public PrinterSelectionObserver(LiveData liveData, PrintViewModel viewModel, Printer hpPrinter) {
        this.liveData = liveData;
        this.viewModel = viewModel;
        this.printer = hpPrinter;
    }

    public final PrintViewModel viewModel;

    public final Printer printer;

    public final LiveData liveData;
}
