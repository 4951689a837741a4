/*
 * Holds printer settings in static fields, so every PrinterConfig object, INSTANCE included, reads
 * and writes the same values; the with-methods set a field and return this for chaining, e.g.
 * INSTANCE.withContext(ctx).withTimeout(10) makes getTimeout() return 10 everywhere.
 */
package printer.config;

import android.content.Context;

import java.util.Arrays;

import java.util.ArrayList;

public final class PrinterConfig {

    public static final PrinterConfig INSTANCE = new PrinterConfig();
    public static Context context;
    public static int timeout = 30;
    public static int retries = 7;
    public static ArrayList<PrinterOption> options = new ArrayList<>(Arrays.asList(PrinterOption.COPIES, PrinterOption.PAGE_SIZE, PrinterOption.COLOR, PrinterOption.ORIENTATION, PrinterOption.SIDES, PrinterOption.RANGE));


    public final Context getContext() {
        return context;
    }

    public final int getTimeout() {
        return timeout;
    }

    public final int getRetries() {
        return retries;
    }

    /**
     * Returns the shared list itself rather than a copy, so any change a caller makes to it is
     * seen by every other caller.
     */
    public final ArrayList<PrinterOption> getOptions() {
        return options;
    }

    public final PrinterConfig withContext(Context context) {
        PrinterConfig.context = context;
        return this;
    }

    public final PrinterConfig withTimeout(int timeout) {
        PrinterConfig.timeout = timeout;
        return this;
    }
}
