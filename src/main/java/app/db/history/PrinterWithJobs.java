/*
 * Pairs a printer, which may be null, with its list of history jobs as one loaded result. Equality
 * and hashCode both cover the printer and the list together, treating nulls safely.
 */
package app.db.history;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PrinterWithJobs {
    public final List<HistoryJob> jobLists;
    public final PrinterInfo printer;

    public PrinterWithJobs(PrinterInfo printer, List<HistoryJob> jobLists) {
        this.printer = printer;
        this.jobLists = jobLists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrinterWithJobs)) {
            return false;
        }
        PrinterWithJobs printerWithJobs = (PrinterWithJobs) obj;
        return Intrinsics.areEqual(this.printer, printerWithJobs.printer) && Intrinsics.areEqual(this.jobLists, printerWithJobs.jobLists);
    }

    @Override
    public int hashCode() {
        PrinterInfo printerInfo = this.printer;
        int jobListsHash = 0;
        // The hash is h(printer)*31 + h(jobLists), with a null part counting as 0.
        int printerHash = (printerInfo != null ? printerInfo.hashCode() : 0) * 31;
        List<HistoryJob> list = this.jobLists;
        if (list != null) {
            jobListsHash = list.hashCode();
        }
        return printerHash + jobListsHash;
    }

    @Override
    public String toString() {
        return "InnerPrinterWithJobs(printer=" + this.printer + ", jobLists=" + this.jobLists + ")";
    }
}
