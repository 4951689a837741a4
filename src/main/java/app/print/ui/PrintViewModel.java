/*
 * View model for the print screen. It keeps the selected printer, its capabilities, the editable
 * print options and the copy count in LiveData, plus the options last submitted for each printer
 * id. The constructor selects the saved default printer or waits for the first non-empty printer
 * list. selectPrinter clears capabilities and options and starts a printer query through
 * PrinterSelectionObserver. applyOption edits the current options from UI choices. startPrint
 * submits a job with the current options, which must already be set.
 */
package app.print.ui;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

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

public final class PrintViewModel extends BasePrintViewModel {
    /**
     * Holds the single selected printer rather than a list; getSelectedPrinter reads it.
     */
    public final MutableLiveData<Printer> printers = new MutableLiveData<>();
    /**
     * Capabilities of the selected printer, from which page range and copy range are read.
     * selectPrinter resets it to null, and getPageRange exposes it.
     */
    public MutableLiveData<PrintCapabilities> printRange = new MutableLiveData<>();
    /**
     * Options being edited. applyOption mutates the held object and sets it again. The value is
     * null right after selectPrinter, and startPrint fails while it is null.
     */
    public final MutableLiveData<PrintOptions> currentOption = new MutableLiveData<>();
    /**
     * Last accepted copy count, or the capability maximum after a rejected count (null when no
     * copy range is known).
     */
    public final MutableLiveData<Integer> copyCount = new MutableLiveData<>();
    public NotifyUtils notifyUtils;
    public PrintFile printFile;
    /**
     * Options per printer id, written on each job update delivered through startPrint's mapped
     * LiveData.
     */
    public HashMap<UUID, PrintOptions> optionsByPrinter = new HashMap<>();

    public final LiveData<PrintJob> startPrint(Printer printer, PrintFile file) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(printer, "printer");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
        UUID printerId = printer.getId();
        Object value = this.currentOption.getValue();
        // Throws NullPointerException when no options are set yet, so startPrint can only succeed
        // after options exist.
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, "currentOption.value!!");
        PrintOptions options = (PrintOptions) value;

        // On each job update, the options submitted with the job are stored under the job's
        // printer id.
        LiveData mapped = androidx.lifecycle.Transformations.map(submitPrintJob(new PrintRequest(printerId, file, options)), new androidx.arch.core.util.Function() {

            @Override
            public final Object apply(Object input) {
                PrintJob job = (PrintJob) input;
                UUID jobPrinterId = job.getPrinterId();
                // This is the object captured at submission, not a copy. Later in-place edits to
                // the same object through applyOption also show up in the stored entry.
                Object current = options;
                kotlin.jvm.internal.Intrinsics.checkNotNull(current);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(current, "currentOption.value!!");
                optionsByPrinter.put(jobPrinterId, (PrintOptions) current);
                return job;
            }
        });
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mapped, "Transformations.map(this) { transform(it) }");
        UUID selectedId = printer.getId();
        String printerName = printer.getName();
        // Mutable flag shared with JobObserver, starting true for the first update.
        kotlin.jvm.internal.Ref.BooleanRef firstUpdate = new kotlin.jvm.internal.Ref.BooleanRef();
        firstUpdate.element = true;

        // observeForever keeps the mapped LiveData active, so the mapping above and JobObserver
        // receive updates without any lifecycle owner.
        mapped.observeForever(new JobObserver(this, mapped, firstUpdate, selectedId, printerName, file));
        return mapped;
    }

    public final void selectPrinter(Printer hpPrinter) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hpPrinter, "hpPrinter");
        Object result;
        // Saving the default printer is best effort: any Throwable is caught and selection carries
        // on.
        try {
            Application application = getApplication();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
            PrintUtilsKt.saveDefaultPrinter(application, hpPrinter);
            result = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            result = e;
        }

        UUID printerId = hpPrinter.getId();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(printerId, "printerId");
        // Mediator fed from getPrinters through PrintFileRemovalObserver for this printer id.
        // distinctUntilChanged stops equal consecutive values from triggering another query.
        androidx.lifecycle.MediatorLiveData mediator = new androidx.lifecycle.MediatorLiveData<>();
        mediator.addSource(getPrinters(), new PrintFileRemovalObserver<>(printerId, mediator));
        LiveData distinct = androidx.lifecycle.Transformations.distinctUntilChanged(mediator);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(distinct, "Transformations.distinctUntilChanged(this)");
        // The selection is published and capabilities and options are cleared before the query
        // observer is attached, so the previous printer's values are not left in place.
        this.printers.setValue(hpPrinter);
        this.printRange.setValue(null);
        this.currentOption.setValue(null);

        // PrinterSelectionObserver queries the printer on each distinct emission and is registered
        // with no lifecycle owner.
        distinct.observeForever(new PrinterSelectionObserver(distinct, this, hpPrinter));
    }

    public PrintViewModel(Application app) {
        super(app);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(app, "app");
        Application application = getApplication();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
        Printer defaultPrinter = PrintUtilsKt.getDefaultPrinter(application);
        // With a saved default the printer is selected at once. Otherwise PrinterListObserver
        // selects the first printer of the first non-empty list.
        if (defaultPrinter != null) {
            this.selectPrinter(defaultPrinter);
        } else {
            LiveData<List<Printer>> observable = getPrinters();
            observable.observeForever(new PrinterListObserver(observable, this));
        }

    }

    public final NotifyUtils requireNotifyUtils() {
        NotifyUtils utils = this.notifyUtils;
        // Throws UninitializedPropertyAccessException when notifyUtils was never assigned.
        if (utils == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notifyUtils");
        }
        return utils;
    }

    public final LiveData<PrintOptions> getCurrentOption() {
        return this.currentOption;
    }

    /**
     * Routes a UI choice by runtime type. An Integer is a copy count. Orientation, media size,
     * setting, document type and a List of page ranges edit currentOption. Null and PageColorMode
     * values are ignored.
     */
    public final void applyOption(Object value) {
        if (value != null) {
            Object newValue;
            MutableLiveData target;
            if (value instanceof Integer) {
                Object result;
                try {
                    PrintOptions options = this.currentOption.getValue();
                    // If setCopies or the copyCount update throws, the count is treated as
                    // rejected; on success the method returns here.
                    if (options != null) {
                        options.setCopies((Integer) value);
                    }
                    this.copyCount.setValue((Integer) value);
                    result = kotlin.Unit.INSTANCE;
                } catch (Throwable e) {
                    result = e;
                }

                if (!(result instanceof Throwable)) {
                    return;
                }

                // the copy count was rejected: fall back to the largest allowed copy count
                PrintOptions options = this.currentOption.getValue();
                newValue = null;
                if (options != null) {
                    PrintCapabilities capabilities = this.printRange.getValue();
                    kotlin.ranges.IntRange copyRange;
                    Integer maxCopies;
                    if (capabilities != null && (copyRange = capabilities.getCopyRange()) != null) {
                        maxCopies = copyRange.getLast();
                    } else {
                        maxCopies = null;
                    }
                    options.setCopies(maxCopies);
                }
                target = this.copyCount;
                PrintCapabilities capabilities = this.printRange.getValue();
                if (capabilities != null) {
                    kotlin.ranges.IntRange copyRange = capabilities.getCopyRange();
                    if (copyRange != null) {
                        newValue = copyRange.getLast();
                    }
                }
            } else {
                // The held options object is mutated in place and then set again on currentOption.
                // LiveData notifies observers on every setValue, even with the same reference.
                // With no options, null is set again.
                PrintOptions options = this.currentOption.getValue();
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
                    // A List is taken as page ranges. RangeClickListener wraps this call and shows
                    // a toast if it throws.
                    options.setPageRanges((List) value);
                }
                target = this.currentOption;
            }
            target.setValue(newValue);
        }
    }

    public final PrintFile getPrintFile() {
        PrintFile file = this.printFile;
        // Throws UninitializedPropertyAccessException when printFile was never assigned.
        if (file == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("hpPrintFile");
        }
        return file;
    }

    public final Printer getSelectedPrinter() {
        return this.printers.getValue();
    }

    /**
     * RangeOptionsController reads the document's page total from these capabilities.
     */
    public final LiveData<PrintCapabilities> getPageRange() {
        return this.printRange;
    }
}
