package app.print.ui;

import app.print.core.model.Printer;
import app.print.core.model.range.RangeResult;
import app.print.core.model.range.RangeResultReady;
import printer.status.report.ReasonReport;

/**
 * Once a printer with a usable report arrives, publishes its range for the print file
 * and stops observing.
 */
public final class FileStateLambda extends h.x.d.m_2 implements h.x.c.l_2 {
    public FileStateLambda(PrintViewModel.PrinterSelectionObserver observer) {
        super(1);
        outer = observer;
    }

    @Override
    public Object invoke(Object value) {
        final Printer printer = (Printer) value;
        // All three checks must pass. If printFile or printer is null, or the report is an
        // EmptyReport, the call returns without publishing anything.
        if (outer.viewModel.printFile != null && printer != null && !(printer.getReasonReport() instanceof ReasonReport.EmptyReport)) {
            // printRange is set before currentOption, so anything reacting to currentOption can
            // already read the range.
            outer.viewModel.printRange.l(printer.getRange(outer.viewModel.printFile));
            RangeResult range = printer.getRange(outer.viewModel.printFile);
            outer.viewModel.currentOption.l(new RangeResultReady(range));
            // Runs only after both values are published.
            outer.liveData.k(outer);
        }
        return h.q.a;
    }

    public final PrintViewModel.PrinterSelectionObserver outer;
}
