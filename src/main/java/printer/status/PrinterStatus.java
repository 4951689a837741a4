/*
 * Empty common supertype that lets job-state reasons and report reasons share one type.
 */
package printer.status;

public class PrinterStatus {
}
