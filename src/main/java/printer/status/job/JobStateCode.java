/*
 * Models a print job state as one subclass per state, each fixing a numeric code and passing its
 * reasons list on to ReasonHolder. JobStateFactory maps a code back to its subclass; codes run -1
 * for Unknown and 3 to 9 from Pending to Completed, with no subclass for 0 to 2.
 */
package printer.status.job;

import core.status.ReasonHolder;

import printer.status.PrinterStatus;

import java.util.List;

public abstract class JobStateCode extends ReasonHolder<PrinterStatus> {
    /**
     * Set only by the subclass constructors, so the value tells which subclass this is; an Unknown
     * built for an unmapped code still reports -1.
     */
    public final int code;

    public JobStateCode(int code, List<? extends PrinterStatus> reasons) {
        super(reasons);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Fallback state; JobStateFactory also returns it for any code it does not map.
     */
    public static final class Unknown extends JobStateCode {
        public Unknown(List<? extends PrinterStatus> reasons) {
            super(-1, reasons);
        }
    }

    public static final class Pending extends JobStateCode {
        public Pending(List<? extends PrinterStatus> reasons) {
            super(3, reasons);
        }
    }

    public static final class Held extends JobStateCode {
        public Held(List<? extends PrinterStatus> reasons) {
            super(4, reasons);
        }
    }

    public static final class Processing extends JobStateCode {
        public Processing(List<? extends PrinterStatus> reasons) {
            super(5, reasons);
        }
    }

    public static final class Stopped extends JobStateCode {
        public Stopped(List<? extends PrinterStatus> reasons) {
            super(6, reasons);
        }
    }

    public static final class Canceled extends JobStateCode {
        public Canceled(List<? extends PrinterStatus> reasons) {
            super(7, reasons);
        }
    }

    public static final class Aborted extends JobStateCode {
        public Aborted(List<? extends PrinterStatus> reasons) {
            super(8, reasons);
        }
    }

    public static final class Completed extends JobStateCode {
        public Completed(List<? extends PrinterStatus> reasons) {
            super(9, reasons);
        }
    }
}
