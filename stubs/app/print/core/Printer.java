// Stand-in for the print SDK's printer. The print part names it under eight packages
// (app.print.core, app.print.core.model, app.print.sdk.printer, printsdk.client.core.printing,
// g.h.b.a, sdk.model, sdk.print.model, printer); its callers are pointed at this one class.
// A printer has an id, a name, an IPP URI and a preview image; its status report is empty
// (offline) until a discovered printer answers.
package app.print.core;

import java.net.URI;
import java.util.UUID;

import app.print.core.model.range.RangeResult;
import printer.status.report.ReasonReport;

public abstract class Printer {
    public abstract UUID getId();

    public abstract String getName();

    public abstract URI getUri();

    public URI getPreviewUri() {
        return null;
    }

    public URI getImageUri() {
        return getPreviewUri();
    }

    public final String name() {
        return getName();
    }

    public final URI uri() {
        return getUri();
    }

    /** The printer's current warnings and errors; EmptyReport while it is not reachable. */
    public ReasonReport<?> getReasonReport() {
        return new ReasonReport.EmptyReport();
    }

    public final ReasonReport<?> status() {
        return getReasonReport();
    }

    public final ReasonReport<?> getReport() {
        return getReasonReport();
    }

    public final ReasonReport<?> getStatusReport() {
        return getReasonReport();
    }

    /** Copies from 1 to 99, and the file's pages. */
    public RangeResult getRange(PrintFile file) {
        return new RangeResult(new kotlin.ranges.IntRange(1, maxCopies()), file.pageCount());
    }

    /** The same, as the print screen asks for it. */
    public final RangeResult pageSizeFor(PrintFile file) {
        return getRange(file);
    }

    /** The cartridges' ink levels; none while the printer reports none. */
    public java.util.List<printsdk.client.core.printing.ink.InkLevel> inkLevels() {
        return java.util.Collections.emptyList();
    }

    public int maxCopies() {
        return 99;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getName() + ", " + getUri() + ")";
    }
}
