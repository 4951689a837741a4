/*
 * Prints a PDF from the print screen, then drives the job through the actions on its system
 * notification against a StandinPrinter that setUp starts with holdJobs set and tearDown stops.
 * The test reads the job id off the notification's first action, sends that action to cancel, and
 * waits until the notification carries a different action. It sends that one to resend the file,
 * then polls the job history until the canceled record appears. Finally it deletes that record and
 * checks the delete's answer no longer lists it.
 */
package com.hp.printui;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import app.job.JobEntryTest;
import app.print.core.config.PrinterConfig;
import app.print.core.model.JobGroup;
import app.print.sdk.printer.JobRecord;
import com.hp.jipp.model.JobState;
import com.hp.printui.ui.PrintActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.status.job.JobStateCode;
import standin.printer.StandinPrinter;

/** A job's notification cancels or retries it on the stand-in printer; the history keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PrintNotificationReceiverTest {
    /**
     * Started in each setUp and stopped in each tearDown, so each test prints to a printer of its
     * own.
     */
    StandinPrinter device;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        // Set before anything prints; the cancel step below needs the first job to still read
        // processing when the notification action is sent.
        device.holdJobs = true;
    }

    @After
    public void tearDown() {
        device.stop();
    }


    /**
     * Scans every group's jobs in order and returns the first whose id matches. It returns null
     * when groups is null (no answer yet) or nothing matches, so callers can poll on it. Example:
     * groups [[a, b], [c]] and jobId c checks a, b, then c, and returns c.
     */
    static JobRecord find(List<JobGroup> groups, UUID jobId) {
        if (groups == null) return null;
        for (JobGroup group : groups) {
            for (JobRecord job : group.getJobs()) {
                if (job.getId().equals(jobId)) return job;
            }
        }
        return null;
    }

    /** The job's notice: its text and its one action (cancel while printing, retry once it has ended). */
    Notification notice() {
        // Returns the newest of all posted notifications, or null when none is posted; the test
        // treats the newest as the job's notice.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Printed from the print screen, a job canceled from its notice ends on the printer and its notice says canceled; retry sends it again. */
    @Test
    public void cancelEndsTheJobRetryResendsItAndTheHistoryKeepsIt() throws Exception {
        PrinterConfig sdk = PrinterConfig.getInstance();
        File file = new File(app.getCacheDir(), "report.pdf");
        Files.write(file.toPath(), JobEntryTest.TWO_PAGE_PDF);
        Uri uri = Uri.fromFile(file);
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, new Intent(app, PrintActivity.class).putExtra("print_file_uri", uri.toString())).setup().get();
        TextView name = screen.findViewById(R.id.spinner_item_name);
        // Print is pressed only once the name shows Office and the current options hold a value.
        until(() -> "Office".contentEquals(name.getText()) && screen.getPrintModel().getCurrentOption().getValue() != null);
        screen.findViewById(R.id.print_button).performClick();
        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.processing && notice() != null);
        // The id is carried as a string extra on the first action's pending intent; it is kept to
        // find the job in the history later.
        UUID jobId = UUID.fromString(shadowOf(notice().actions[0].actionIntent).getSavedIntent().getStringExtra("HP_SDK_JOB_ID"));

        notice().actions[0].actionIntent.send(); // Cancel
        // Waiting for the action's title to differ from the cancel label shows that the notice was
        // posted again with its retry action, so the next send retries rather than cancels twice.
        until(() -> device.jobs().get(0).state == JobState.canceled && notice() != null && !notice().actions[0].title.toString().equals(app.getString(R.string.hp_print_sdk_notify_cancel)));
        assertEquals(app.getString(R.string.hp_print_sdk_notify_canceled, "Office"), shadowOf(notice()).getContentText());

        notice().actions[0].actionIntent.send(); // Retry
        // The resend appears as a second job on the printer, at index 1, holding the same bytes as
        // the first.
        until(() -> device.jobs().size() == 2 && device.jobs().get(1).state == JobState.processing);
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, device.jobs().get(1).documents.get(0));

        AtomicReference<List<JobGroup>> history = new AtomicReference<>();
        // Each poll issues a fresh query and idles the main looper so its callback can run;
        // polling goes on until the canceled job is listed.
        until(() -> {
            sdk.jobHistory().queryJobs(groups -> { history.set(groups); return kotlin.Unit.INSTANCE; });
            shadowOf(Looper.getMainLooper()).idle();
            return find(history.get(), jobId) != null;
        });
        assertTrue(find(history.get(), jobId).getState() instanceof JobStateCode.Canceled);

        // a query still under way above may answer late: the delete's answer is kept apart
        AtomicReference<List<JobGroup>> afterDelete = new AtomicReference<>();
        sdk.jobHistory().deleteJobs(new UUID[]{jobId}, groups -> { afterDelete.set(groups); return kotlin.Unit.INSTANCE; });
        // Waits until the delete's callback has delivered a list; find then must not locate the
        // job in it.
        until(() -> afterDelete.get() != null);
        assertNull(find(afterDelete.get(), jobId));
    }
}
