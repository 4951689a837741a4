/*
 * Mapping function that takes a list of Printer objects and keeps the view model's current printer
 * selected. It looks for an entry with the same id and stores that entry, which may be a newer
 * object than the one held before. When there is no such entry, it stores the application's
 * default printer instead. Either way it writes to viewModel.printers and returns Unit.
 */
package app.print.ui;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.print.core.Printer;

/**
 * Re-selects the current printer from a new printer list, or falls back
 * to the default printer when the list is empty or does not contain it.
 */
public final class SelectedFileMapper<I, O> implements androidx.arch.core.util.Function<I, O> {
    public SelectedFileMapper(PrintViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public final O apply(I input) {
        // An empty list goes straight to the default printer.
        if (!((List) input).isEmpty()) {
            Iterator iterator = ((List) input).iterator();
            Object match;
            while (true) {
                boolean hasNext = iterator.hasNext();
                match = null;
                // The current printer is read again on each pass. When no printer is set,
                // currentPrinter stays null, so only a candidate whose id is also null can match,
                // because areEqual(null, null) is true.
                UUID currentPrinter = null;
                if (!hasNext) break;

                Object candidate = iterator.next();
                UUID candidateId = ((Printer) candidate).getId();
                Printer printer = viewModel.printers.getValue();
                if (printer != null) {
                    currentPrinter = printer.getId();
                }

                if (kotlin.jvm.internal.Intrinsics.areEqual(candidateId, currentPrinter)) {
                    match = candidate;
                    break;
                }
            }
            Printer printer = (Printer) match;
            if (printer != null) {
                // The matching entry from the new list replaces the held printer even though both
                // have the same id.
                viewModel.printers.setValue(printer);
                return (O) kotlin.Unit.INSTANCE;
            }
        }
        // Reached for an empty list or when no entry matches the current id.
        viewModel.printers.setValue(PrintUtilsKt.getDefaultPrinter(viewModel.getApplication()));
        return (O) kotlin.Unit.INSTANCE;
    }

    public final PrintViewModel viewModel;
}
