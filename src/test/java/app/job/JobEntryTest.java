/*
 * Drives JobEntry against a StandinPrinter on the local machine. Setup starts the printer, fetches
 * its attributes with a Get-Printer-Attributes request and registers the resulting
 * DiscoveredPrinter in a PrinterRegistry; submit then builds a PrintRequest for that printer's id
 * and starts a JobEntry whose state flow the tests poll until the job completes. The shared PDF
 * and startOfficePrinter are also used by LanPrintServiceTest and PrintViewModelTest.
 */
package app.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.PrintDocument;
import app.PrintRequest;
import app.PrinterRegistry;
import android.app.Application;
import android.content.Context;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Types;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import kotlin.ranges.IntRange;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import printer.config.PrinterConfig;
import standin.printer.StandinPrinter;

/** JobEntry sends IPP jobs to the stand-in LAN printer and cancels them. */
@RunWith(RobolectricTestRunner.class)
public class JobEntryTest {
    /**
     * A minimal PDF with a catalog, a page tree counting two, and two A4-sized pages of 595 by 842
     * points, so a page range has a second page to select.
     */
    public static final byte[] TWO_PAGE_PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
            + "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
            .getBytes(StandardCharsets.US_ASCII);

    /** Starts the stand-in "Office" printer on a loopback address of its own and points the print part's setting at it. */
    public static StandinPrinter startOfficePrinter(Application app) throws Exception {
        StandinPrinter device = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 80, "Office", "Stand-in LaserJet", "7FR57D").start();
        PrinterConfig.INSTANCE.withContext(app);
        app.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE).edit()
                .putString("hp_sdk_printer_hosts", device.uri().toString()).commit();
        return device;
    }

    StandinPrinter printer;
    PrinterRegistry registry;
    DiscoveredPrinter discovered;

    @Before
    public void setUp() throws Exception {
        printer = new StandinPrinter(0, 0, "Office", "Stand-in LaserJet", "7FR57D").start();
        registry = new PrinterRegistry("tester");
        // An entry with an empty printer-attributes group is enough for the transport to address
        // the attributes request to the printer's URI.
        DiscoveredPrinter unknown = new DiscoveredPrinter(UUID.randomUUID(), printer.uri(),
                AttributeGroup.Companion.groupOf(Tag.printerAttributes));
        // runBlocking calls the suspending send from Java and waits for the printer's reply, with
        // a 5000 timeout on the transport.
        IppPacket attrs = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new HttpTransport(5000)
                .send(unknown, IppPacket.getPrinterAttributes(printer.uri()), null, null, cont));
        // The registered entry carries the real attributes from the reply, and JobEntry finds it
        // through the registry by its id.
        discovered = new DiscoveredPrinter(UUID.randomUUID(), printer.uri(), attrs.get(Tag.printerAttributes));
        registry.add(discovered);
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    /**
     * Each call sends a fresh request for two copies of page 2 only, with the whole two-page PDF
     * as the document.
     */
    JobEntry submit() {
        PrintRequest request = new PrintRequest(UUID.randomUUID(), discovered.getId(),
                new PrintRequest.Source("report.pdf"),
                new PrintDocument(new ByteArrayInputStream(TWO_PAGE_PDF), "application/pdf", "report.pdf"),
                Arrays.asList(Types.copies.of(2), Types.pageRanges.of(new IntRange(2, 2))));
        JobEntry entry = new JobEntry(Dispatchers.getIO(), new HttpTransport(5000), Formatter.Companion.getSUPPORTED(),
                registry, request);
        // The entry's start lock is released here so the job can go ahead once submit returns.
        entry.getStartLock().unlock(null);
        return entry;
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 10 seconds pass without the condition
     * holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void printsTwoCopiesOfPageTwoAndThePrinterHoldsTheJob() throws Exception {
        JobEntry entry = submit();
        await(() -> entry.getStateFlow().getValue().isCompleted());

        assertEquals(JobState.completed, entry.getStateFlow().getValue().getResult().getState());
        assertEquals(1, printer.jobs().size());
        StandinPrinter.Job job = printer.jobs().get(0);
        assertEquals(Integer.valueOf(2), job.get(Types.copies));
        assertEquals(new IntRange(2, 2), job.get(Types.pageRanges));
        assertEquals(JobState.completed, job.state);
        // The document reaches the printer byte for byte: page 2 is chosen by the pageRanges
        // attribute, not by cutting the file.
        assertArrayEquals(TWO_PAGE_PDF, job.documents.get(0));
    }

    /** A busy printer is asked again, 850 ms apart, and then takes the job. */
    @Test
    public void aBusyPrinterIsAskedAgainAndThenPrints() throws Exception {
        // The printer answers busy for this many attempts; the counter back at 0 shows both busy
        // answers were used before the single job was made.
        printer.busy.set(2);
        JobEntry entry = submit();
        await(() -> entry.getStateFlow().getValue().isCompleted());
        assertEquals(JobState.completed, entry.getStateFlow().getValue().getResult().getState());
        assertEquals(0, printer.busy.get());
        assertEquals(1, printer.jobs().size());
        assertEquals(JobState.completed, printer.jobs().get(0).state);
    }

    @Test
    public void cancelEndsAHeldJob() throws Exception {
        printer.holdJobs = true;
        JobEntry entry = submit();
        // Waiting for the job attributes as well as the processing state makes sure the entry
        // knows the printer's job before it is cancelled.
        await(() -> !printer.jobs().isEmpty() && printer.jobs().get(0).state == JobState.processing
                && entry.getStateFlow().getValue().getJobAttributes() != null);

        entry.cancel(JobState.canceled, null);
        await(() -> entry.getStateFlow().getValue().isCompleted());

        assertEquals(JobState.canceled, entry.getStateFlow().getValue().getResult().getState());
        assertEquals(JobState.canceled, printer.jobs().get(0).state);
    }
}
