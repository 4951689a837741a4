/*
 * A LiveData map function that, for each PrintJob passed through, stores the captured request's
 * print options under the job's printer id in the view model's optionsByPrinter map and returns
 * the job unchanged.
 */
package app.print.ui;

import app.print.core.PrintJob;
import app.print.core.PrintRequest;
import app.print.core.options.PrintOptions;

import java.util.UUID;

public final class OptionsMapper<I, O> implements androidx.arch.core.util.Function {
    @Override
    public final Object apply(Object input) {
        PrintJob job = (PrintJob) input;
        UUID printerId = job.getPrinterId();
        PrintOptions printOptions = request.getPrintOptions();
        // HashMap.put replaces any earlier entry, so later jobs for the same printer overwrite the
        // stored options.
        this.viewModel.optionsByPrinter.put(printerId, printOptions);

        return job;
    }

    public OptionsMapper(PrintViewModel viewModel, PrintRequest request) {
        this.viewModel = viewModel;
        this.request = request;
    }

    public final PrintViewModel viewModel;

    public final PrintRequest request;
}
