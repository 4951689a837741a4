/*
 * Runs LanPrintService against the Office StandinPrinter whose address startOfficePrinter stores
 * in the preferences. The service's printer list is observed until that printer appears, then a
 * PrintRequest built from a cached PDF file and PrintOptions is printed, and the printer's job
 * record is checked for copies, page range, document bytes, and completion or cancellation.
 */
package app.lan.discovery;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.job.JobEntryTest;
import app.lan.service.LocalPrintRepository;
import app.print.core.PrintFile;
import app.print.core.PrintRequest;
import app.print.core.Printer;
import app.print.core.options.PrintOptions;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Types;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.print.model.PrintResult;
import standin.printer.StandinPrinter;

/** The LAN print service finds the stand-in printer, prints on it and cancels the job. */
@RunWith(RobolectricTestRunner.class)
public class LanPrintServiceTest {
    static final byte[] TWO_PAGE_PDF = JobEntryTest.TWO_PAGE_PDF;
    StandinPrinter device;
    Application app;
    LanPrintService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        // The service runs its coroutines on the main dispatcher and keeps its data in a
        // LocalPrintRepository.
        service = new LanPrintService(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), app, new LocalPrintRepository());
    }

    @After
    public void tearDown() {
        service.close();
        device.stop();
    }


    /**
     * Waits until the observed list holds exactly one printer and returns it; a second printer
     * would keep the wait from ending.
     */
    Printer discover() throws Exception {
        LiveData<List<Printer>> printers = service.observePrinters();
        until(() -> printers.getValue() != null && printers.getValue().size() == 1);
        return printers.getValue().get(0);
    }

    /**
     * Writes the shared PDF to two.pdf in the cache directory and asks the service for two copies
     * of page 2 of it.
     */
    LiveData<PrintResult> print(Printer printer) throws Exception {
        File file = new File(app.getCacheDir(), "two.pdf");
        Files.write(file.toPath(), TWO_PAGE_PDF);
        PrintOptions options = new PrintOptions();
        options.setCopies(2);
        options.setPageRanges(Collections.singletonList(new IntRange(2, 2)));
        return service.print(new PrintRequest(printer.getId(), new PrintFile(Uri.fromFile(file)), options));
    }

    @Test
    public void findsThePrinterAndPrintsTwoCopiesOfPageTwo() throws Exception {
        Printer printer = discover();
        assertEquals("Office", printer.getName());

        LiveData<PrintResult> result = print(printer);
        // The wait needs both the posted result and the printer's job marked completed before the
        // job's attributes are read.
        until(() -> result.getValue() != null && device.jobs().size() == 1 && device.jobs().get(0).state == JobState.completed);
        StandinPrinter.Job job = device.jobs().get(0);
        assertEquals(Integer.valueOf(2), job.get(Types.copies));
        assertEquals(new IntRange(2, 2), job.get(Types.pageRanges));
        assertArrayEquals(TWO_PAGE_PDF, job.documents.get(0));
    }

    @Test
    public void cancelEndsTheJob() throws Exception {
        device.holdJobs = true;
        LiveData<PrintResult> result = print(discover());
        // With holdJobs set the job stays processing; the wait also needs the posted result,
        // because cancelPrintJob takes the job id it carries.
        until(() -> result.getValue() != null && !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.processing);

        service.cancelPrintJob(result.getValue().getJobId());
        until(() -> device.jobs().get(0).state == JobState.canceled);
    }
}
