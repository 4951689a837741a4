/*
 * Enumerates six job options; PrinterConfig lists all six by default.
 */
package printer.config;

public enum PrinterOption {
    COPIES,
    PAGE_SIZE,
    COLOR,
    ORIENTATION,
    SIDES,
    RANGE;

    private PrinterOption() {
    }
}
