package printer.config;

/**
 * Print settings that can be offered; the default list holds all six.
 */
public enum PrinterOption {
    COPIES,
    MEDIASIZE,
    COLORTYPE,
    ORIENTATION,
    DUPLEX,
    PAGERANGE;

    private PrinterOption() {
    }
}
