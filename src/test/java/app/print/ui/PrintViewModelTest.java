/*
 * Drives PrintViewModel against the Office StandinPrinter with the shared two-page PDF in the
 * cache. Setup waits until the model has picked a printer and loaded its current option. The tests
 * then apply copies and page ranges, print through startPrint and check the printer's job, the
 * clamp on copies, and the cancel and retry actions of the job's notification.
 */
package app.print.ui;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.job.JobEntryTest;
import app.print.core.PrintFile;
import app.print.core.PrintJob;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Types;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import kotlin.ranges.IntRange;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.printer.StandinPrinter;

/** The print screen's model picks the found printer, takes the options and prints with them. */
@RunWith(RobolectricTestRunner.class)
public class PrintViewModelTest {
    StandinPrinter device;
    Application app;
    PrintViewModel model;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        File file = new File(app.getCacheDir(), "two.pdf");
        Files.write(file.toPath(), JobEntryTest.TWO_PAGE_PDF);
        model = new PrintViewModel(app);
        model.printFile = new PrintFile(Uri.fromFile(file));
        // Both the selected printer and the current option are awaited because every test reads or
        // changes them.
        until(() -> model.getSelectedPrinter() != null && model.getCurrentOption().getValue() != null);
    }

    @After
    public void tearDown() {
        device.stop();
    }


    @Test
    public void picksTheFoundPrinterAsDefaultAndPrintsTwoCopiesOfPageTwo() throws Exception {
        assertEquals("Office", model.getSelectedPrinter().getName());
        // The picked printer is also saved as the default under hp_sdk_printer_default.
        assertTrue(app.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE)
                .getString("hp_sdk_printer_default", "").contains("Office"));

        // applyOption is overloaded: an int sets the copy count, a list of ranges sets the page
        // ranges.
        model.applyOption(2);
        model.applyOption(Collections.singletonList(new IntRange(2, 2)));
        assertEquals(Integer.valueOf(2), model.copyCount.getValue());

        LiveData<PrintJob> job = model.startPrint(model.getSelectedPrinter(), model.getPrintFile());
        until(() -> job.getValue() != null && job.getValue().isFinished());
        StandinPrinter.Job held = device.jobs().get(0);
        assertEquals(JobState.completed, held.state);
        assertEquals(Integer.valueOf(2), held.get(Types.copies));
        assertEquals(new IntRange(2, 2), held.get(Types.pageRanges));
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, held.documents.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the job has finished, no notification is left showing.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tooManyCopiesFallBackToThePrintersMaximum() {
        model.applyOption(150);
        // 150 copies come back as 99, in the copy count and in the current option alike.
        assertEquals(Integer.valueOf(99), model.copyCount.getValue());
        assertEquals(Integer.valueOf(99), model.getCurrentOption().getValue().getCopies());
    }

    /** The running job's notification cancels it; the failed job's notification then sends the file again. */
    @Test
    public void aRunningJobsNotificationCancelsItAndTheFailedJobsNotificationRetriesIt() throws Exception {
        device.holdJobs = true;
        LiveData<PrintJob> job = model.startPrint(model.getSelectedPrinter(), model.getPrintFile());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> job.getValue() != null && shadowOf(manager).size() == 1 && !device.jobs().isEmpty()
                && device.jobs().get(0).state == JobState.processing);

        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The first action of the running job's notification is the cancel; idling the main looper
        // lets what its pending intent delivers run before the wait.
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> device.jobs().get(0).state == JobState.canceled);

        String retry = app.getString(com.hp.printui.R.string.hp_print_sdk_notify_retry);
        // The notification is replaced rather than added to: there is still one, now with the
        // retry text as its first action.
        until(() -> shadowOf(manager).size() == 1
                && retry.contentEquals(shadowOf(manager).getAllNotifications().get(0).actions[0].title));
        shadowOf(manager).getAllNotifications().get(0).actions[0].actionIntent.send();
        // The retry sends a second job holding the same bytes, and with holdJobs still set it
        // stays processing.
        until(() -> device.jobs().size() == 2 && device.jobs().get(1).state == JobState.processing);
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, device.jobs().get(1).documents.get(0));
        assertEquals(0, shadowOf(manager).size());
    }
}
