/*
 * Starts a local printer that answers with a given model and SKU, then wraps its URI in a
 * DiscoveredPrinter with empty printer attributes. It runs the suspend PrinterFilter.filter to
 * completion on the test thread. A printer naming 7FR57D is kept, one naming ABC123 is dropped,
 * and so is one already stopped when queried.
 */
package app.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.job.DiscoveredPrinter;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.Tag;
import java.util.UUID;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.printer.StandinPrinter;

/** PrinterFilter keeps a printer whose LEDM product config names a supported SKU. */
@RunWith(RobolectricTestRunner.class)
public class PrinterFilterTest {
    /**
     * The attribute group is empty, so the printer's answer at its URI decides the result.
     */
    static boolean filter(StandinPrinter printer) throws Exception {
        DiscoveredPrinter discovered = new DiscoveredPrinter(UUID.randomUUID(), printer.uri(),
                AttributeGroup.Companion.groupOf(Tag.printerAttributes));
        // runBlocking returns Object here, so the Boolean result of filter needs a cast.
        return (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> PrinterFilter.INSTANCE.filter(discovered, cont));
    }

    @Test
    public void keepsSupportedSkuAndDropsOthers() throws Exception {
        StandinPrinter supported = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 80, "Office", "Stand-in LaserJet", "7FR57D").start();
        // Each printer is stopped in finally, so a failed assertion does not leave its server
        // running.
        try {
            assertTrue(filter(supported));
        } finally {
            supported.stop();
        }
        StandinPrinter other = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 80, "Lab", "Other Printer", "ABC123").start();
        try {
            assertFalse(filter(other));
        } finally {
            other.stop();
        }
    }

    @Test
    public void dropsAPrinterThatDoesNotAnswer() throws Exception {
        StandinPrinter gone = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 80, "Gone", "Stand-in LaserJet", "7FR57D").start();
        // Stopping before filtering leaves a URI where nothing answers. That must count as
        // unsupported rather than throw.
        gone.stop();
        assertFalse(filter(gone));
    }
}
