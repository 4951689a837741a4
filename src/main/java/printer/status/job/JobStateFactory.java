/*
 * Turns a numeric job-state code and a reasons list into the matching JobStateCode subclass,
 * falling back to Unknown.
 */
package printer.status.job;

import printer.status.PrinterStatus;

import java.util.ArrayList;
import java.util.List;

public final class JobStateFactory {

    // Bit 0 of the mask set means no reasons were supplied
    public static JobStateCode createWithDefaults(int code, List reasons, int mask, Object object) {
        // Example: mask 1 or 3 swaps whatever reasons were passed for a new empty list, while mask
        // 0 or 2 passes them through unchanged.
        if ((mask & 1) != 0) {
            reasons = new ArrayList<PrinterStatus>();
        }
        return create(code, reasons);
    }

    /**
     * Codes 0, 1, 2 and anything outside -1..9 break out of the switch to the Unknown at the end,
     * so create(2, r).getCode() returns -1, not 2.
     */
    public static final JobStateCode create(int code, List<? extends PrinterStatus> reasons) {
        switch (code) {
            case -1:
                return new JobStateCode.Unknown(reasons);
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                return new JobStateCode.Pending(reasons);
            case 4:
                return new JobStateCode.Held(reasons);
            case 5:
                return new JobStateCode.Processing(reasons);
            case 6:
                return new JobStateCode.Stopped(reasons);
            case 7:
                return new JobStateCode.Canceled(reasons);
            case 8:
                return new JobStateCode.Aborted(reasons);
            case 9:
                return new JobStateCode.Completed(reasons);
            default:
                break;
        }
        return new JobStateCode.Unknown(reasons);
    }
}
