/*
 * Groups Reason objects into a warning list and an error list, with four subclasses that differ
 * only in name, so the chosen subclass shows up in toString.
 */
package printer.status.report;

import java.util.Collections;

import java.util.List;

public abstract class ReasonReport<T extends Reason> {

    /**
     * Public, with no getter, unlike errorReasons.
     */
    public final List<T> warningReasons;
    public final List<T> errorReasons;


    /**
     * Stores the given lists as they are through an unchecked cast, so later changes by the caller
     * show in the report; reading is sound because every element is already a T.
     */
    public ReasonReport(List<? extends T> warningReasons, List<? extends T> errorReasons) {
        super();
        this.warningReasons = (List<T>) warningReasons;
        this.errorReasons = (List<T>) errorReasons;
    }

    public final List<T> getErrorReasons() {
        return this.errorReasons;
    }

    @Override
    public final String toString() {
        // Example: new EmptyReport() prints "EmptyReport(warningReasons: [], errorReasons: [])".
        return this.getClass().getSimpleName() + "(warningReasons: " + this.warningReasons + ", errorReasons: "
                + this.errorReasons + ")";
    }

    public static final class WarningReport extends ReasonReport<Reason> {

        public WarningReport(List<? extends Reason> warningReasons, List<? extends Reason> errorReasons) {
            super(warningReasons, errorReasons);
        }
    }
    public static final class ErrorReport extends ReasonReport<Reason> {

        public ErrorReport(List<? extends Reason> warningReasons, List<? extends Reason> errorReasons) {
            super(warningReasons, errorReasons);
        }
    }
    public static final class EmptyReport extends ReasonReport<Reason> {

        public EmptyReport() {
            super(Collections.emptyList(), Collections.emptyList());
        }
    }
    public static final class FullReport extends ReasonReport<Reason> {
        public FullReport(List<? extends Reason> warningReasons, List<? extends Reason> errorReasons) {
            super(warningReasons, errorReasons);
        }
    }
}
