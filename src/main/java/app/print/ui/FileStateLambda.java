/*
 * Kotlin one-argument function used by a PrinterSelectionObserver: it reads and writes that
 * observer's view model and live data through the outer field. A matching printer updates two
 * view-model values and then detaches the observer.
 */
package app.print.ui;

import app.print.core.Printer;
import app.print.core.model.range.RangeResultReady;
import printer.status.report.ReasonReport;

/**
 * Once a printer with a usable report arrives, publishes its range for the print file
 * and stops observing.
 */
public final class FileStateLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public FileStateLambda(PrinterSelectionObserver observer) {
        super(1);
        outer = observer;
    }

    @Override
    public Object invoke(Object value) {
        final Printer printer = (Printer) value;
        // The print file, the printer and a non-empty report are all required. When the report is
        // an EmptyReport nothing is written and the observer stays attached, so a later printer
        // can still satisfy the check.
        if (outer.viewModel.printFile != null && printer != null && !(printer.getReasonReport() instanceof ReasonReport.EmptyReport)) {
            outer.viewModel.printRange.setValue(printer.getRange(outer.viewModel.printFile));
            // getRange is called a second time here rather than reusing the value from the line
            // above.
            outer.viewModel.currentOption.setValue(new RangeResultReady(printer.getRange(outer.viewModel.printFile)));
            outer.liveData.removeObserver(outer);
        }
        // Function1 must return a value, so Unit stands in for Kotlin's void.
        return kotlin.Unit.INSTANCE;
    }

    public final PrinterSelectionObserver outer;
}
