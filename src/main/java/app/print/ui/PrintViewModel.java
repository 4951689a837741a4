package app.print.ui;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.print.core.BasePrintViewModel;
import app.print.core.PrintFile;
import app.print.core.PrintJob;
import app.print.core.PrintRequest;
import app.print.core.Printer;
import app.print.core.options.MediaSize;
import app.print.core.options.PageColorMode;
import app.print.core.options.PrintCapabilities;
import app.print.core.options.PrintOptions;
import app.print.core.options.PrintOrientation;
import app.print.core.options.PrintSetting;
import app.print.core.options.PrintedDocumentType;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the selected printer, its capabilities, the current options and the copy count as
 * LiveData. It also remembers the last used options per printer id.
 */
public final class PrintViewModel extends BasePrintViewModel {
    public final d.n.t<Printer> printers = new d.n.t<>();
    public d.n.t<PrintCapabilities> printRange = new d.n.t<>();
    public final d.n.t<PrintOptions> currentOption = new d.n.t<>();
    public final d.n.t<Integer> copyCount = new d.n.t<>();
    public NotifyUtils notifyUtils;
    public PrintFile printFile;
    public HashMap<UUID, PrintOptions> optionsByPrinter = new HashMap<>();

    public final LiveData<PrintJob> startPrint(Printer printer, PrintFile file) {
        h.x.d.l_2.e(printer, "printer");
        h.x.d.l_2.e(file, "file");
        UUID printerId = printer.getId();
        Object value = this.currentOption.d();
        h.x.d.l_2.c(value);
        h.x.d.l_2.d(value, "currentOption.value!!");
        PrintOptions options = (PrintOptions) value;

        // On each job update, the options current at that moment are stored under the job's
        // printer id. Later changes to currentOption can therefore replace what was actually
        // submitted.
        LiveData mapped = d.n.a0.b(submitPrintJob(new PrintRequest(printerId, file, options)), new d.c.a.c.a_2() {

            @Override
            public final Object apply(Object input) {
                PrintJob job = (PrintJob) input;
                UUID jobPrinterId = job.getPrinterId();
                Object current = currentOption.d();
                h.x.d.l_2.c(current);
                h.x.d.l_2.d(current, "currentOption.value!!");
                optionsByPrinter.put(jobPrinterId, (PrintOptions) current);
                return job;
            }
        });
        h.x.d.l_2.b(mapped, "Transformations.map(this) { transform(it) }");
        UUID selectedId = printer.getId();
        String printerName = printer.getName();
        h.x.d.r firstUpdate = new h.x.d.r();
        // firstUpdate starts true and is handed to JobObserver together with the printer id, name
        // and file.
        firstUpdate.element = true;

        mapped.h(new JobObserver(this, mapped, firstUpdate, selectedId, printerName, file));
        return mapped;
    }

    /**
     * Saves the printer as default, publishes it, and clears capabilities and options. Observers
     * then see no values from the previous printer until the new one has been queried.
     */
    public final void selectPrinter(Printer hpPrinter) {
        h.x.d.l_2.e(hpPrinter, "hpPrinter");
        Object result;
        try {
            Application application = getApplication();
            h.x.d.l_2.d(application, "getApplication()");
            PrintUtilsKt.saveDefaultPrinter(application, hpPrinter);
            result = h.j_2.constructor_impl(h.q.a);
        } catch (Throwable e) {
            result = h.j_2.constructor_impl(h.k_2.a(e));
        }
        // A failure to save the default printer is swallowed, and selection carries on.
        h.j_2.isSuccess_impl(result);

        UUID printerId = hpPrinter.getId();
        h.x.d.l_2.e(printerId, "printerId");
        d.n.r mediator = new d.n.r<>();
        mediator.m(getPrinters(), new PrintFileRemovalObserver<>(printerId, mediator));
        LiveData distinct = d.n.a0.a(mediator);
        h.x.d.l_2.b(distinct, "Transformations.distinctUntilChanged(this)");
        // The printer is published before range and options are cleared, so observers of the range
        // see the new printer first.
        this.printers.l(hpPrinter);
        this.printRange.l(null);
        this.currentOption.l(null);

        distinct.h(new PrinterSelectionObserver(distinct, this, hpPrinter));
    }

    /**
     * Uses the saved default printer if there is one. Otherwise it waits for the printer list and
     * lets PrinterListObserver pick from it.
     */
    public PrintViewModel(Application app) {
        super(app);
        h.x.d.l_2.e(app, "app");
        Application application = getApplication();
        h.x.d.l_2.d(application, "getApplication()");
        Printer defaultPrinter = PrintUtilsKt.getDefaultPrinter(application);
        if (defaultPrinter != null) {
            this.selectPrinter(defaultPrinter);
        } else {
            LiveData<List<Printer>> observable = getPrinters();
            observable.h(new PrinterListObserver(observable, this));
        }

    }

    public static final NotifyUtils requireNotifyUtils(PrintViewModel viewModel) {
        NotifyUtils utils = viewModel.notifyUtils;
        if (utils == null) {
            h.x.d.l_2.q("notifyUtils");
        }
        return utils;
    }

    public final LiveData<PrintOptions> getCurrentOption() {
        return this.currentOption;
    }

    /**
     * Routes a value by type. Integer sets copies, List sets page ranges, and orientation, media
     * size, setting and document type update their own fields. Null and PageColorMode change
     * nothing.
     */
    public final void applyOption(Object value) {
        if (value != null) {
            Object newValue;
            d.n.t target;
            if (value instanceof Integer) {
                Object result;
                try {
                    PrintOptions options = this.currentOption.d();
                    if (options != null) {
                        options.setCopies((Integer) value);
                    }
                    ((d.n.t) this.copyCount).l(value);
                    result = h.j_2.constructor_impl(h.q.a);
                } catch (Throwable e) {
                    result = h.j_2.constructor_impl(h.k_2.a(e));
                }

                // On success copyCount already holds the value, and currentOption is not
                // republished.
                if (h.j_2.exceptionOrNull_impl(result) == null) {
                    return;
                }

                // the copy count was rejected: fall back to the largest allowed copy count
                PrintOptions options = this.currentOption.d();
                newValue = null;
                if (options != null) {
                    PrintCapabilities capabilities = this.printRange.d();
                    h.a0.a_2 copyRange;
                    Integer maxCopies;
                    if (capabilities != null && (copyRange = capabilities.getCopyRange()) != null) {
                        maxCopies = copyRange.b();
                    } else {
                        maxCopies = null;
                    }
                    // Without capabilities or a copy range, copies become null.
                    options.setCopies(maxCopies);
                }
                target = this.copyCount;
                PrintCapabilities capabilities = this.printRange.d();
                if (capabilities != null) {
                    h.a0.a_2 copyRange = capabilities.getCopyRange();
                    if (copyRange != null) {
                        newValue = copyRange.b();
                    }
                }
            } else {
                PrintOptions options = this.currentOption.d();
                newValue = options;
                if (value instanceof PageColorMode) {
                    return;
                }
                if (value instanceof PrintOrientation) {
                    if (newValue != null) {
                        options.setOrientation((PrintOrientation) value);
                    }
                } else if (value instanceof MediaSize) {
                    if (newValue != null) {
                        options.setMediaSize((MediaSize) value);
                    }
                } else if (value instanceof PrintSetting) {
                    if (newValue != null) {
                        options.setPrintSetting((PrintSetting) value);
                    }
                } else if (value instanceof PrintedDocumentType) {
                    if (newValue != null) {
                        options.setDocumentType((PrintedDocumentType) value);
                    }
                } else if (value instanceof List && newValue != null) {
                    options.setPageRanges((List) value);
                }
                target = this.currentOption;
            }
            // Republishes the same options object, so currentOption observers run even though only
            // one field changed. In the copy fallback branch, copyCount gets the maximum or null.
            target.l(newValue);
        }
    }

    public final PrintFile getPrintFile() {
        PrintFile file = this.printFile;
        if (file == null) {
            h.x.d.l_2.q("hpPrintFile");
        }
        return file;
    }

    public final Printer getSelectedPrinter() {
        return this.printers.d();
    }

    public final LiveData<PrintCapabilities> getPageRange() {
        return this.printRange;
    }
}
