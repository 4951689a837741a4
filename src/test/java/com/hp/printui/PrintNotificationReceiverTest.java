package com.hp.printui;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.job.JobEntry;
import app.job.JobEntryTest;
import app.print.core.config.PrinterConfig;
import app.print.core.model.JobGroup;
import app.print.sdk.printer.JobRecord;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Types;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import printer.status.job.JobStateCode;
import standin.printer.StandinPrinter;

/** A job's notification cancels or retries it on the stand-in printer; the history keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PrintNotificationReceiverTest {
    static final byte[] PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes();
    StandinPrinter device;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        device.holdJobs = true;
    }

    @After
    public void tearDown() {
        device.stop();
    }


    static JobRecord find(List<JobGroup> groups, UUID jobId) {
        if (groups == null) return null;
        for (JobGroup group : groups) {
            for (JobRecord job : group.getJobs()) {
                if (job.getId().equals(jobId)) return job;
            }
        }
        return null;
    }

    Intent notification(UUID printerId, UUID jobId, String retryUri) {
        return new Intent().putExtra("HP_SDK_JOB_ID", jobId.toString())
                .putExtra("HP_SDK_NOTIFY_PRINTER_ID", printerId)
                .putExtra("HP_SDK_NOTIFY_ID", 7)
                .putExtra("HP_SDK_NOTIFY_PRINTER_NAME", "Office")
                .putExtra("HP_SDK_NOTIFY_URI", retryUri);
    }

    @Test
    public void cancelEndsTheJobRetryResendsItAndTheHistoryKeepsIt() throws Exception {
        PrinterConfig sdk = PrinterConfig.getInstance();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> sdk.discover().join(c));
        assertEquals(1, sdk.getPrinters().getValue().size());
        UUID printerId = sdk.getPrinters().getValue().get(0).getId();

        File file = new File(app.getCacheDir(), "report.pdf");
        Files.write(file.toPath(), PDF);
        Uri uri = Uri.fromFile(file);
        JobEntry entry = sdk.submit(printerId, uri, Arrays.asList(Types.copies.of(2)));
        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.processing
                && entry.getStateFlow().getValue().getJobAttributes() != null);

        new PrintNotificationReceiver().onReceive(app, notification(printerId, entry.getJobId(), null));
        until(() -> device.jobs().get(0).state == JobState.canceled);

        new PrintNotificationReceiver().onReceive(app, notification(printerId, entry.getJobId(), uri.toString()));
        until(() -> device.jobs().size() == 2 && device.jobs().get(1).state == JobState.processing);
        assertArrayEquals(PDF, device.jobs().get(1).documents.get(0));
        assertEquals(Integer.valueOf(2), device.jobs().get(1).get(Types.copies));

        AtomicReference<List<JobGroup>> history = new AtomicReference<>();
        until(() -> {
            sdk.jobHistory().queryJobs(groups -> { history.set(groups); return kotlin.Unit.INSTANCE; });
            shadowOf(Looper.getMainLooper()).idle();
            return find(history.get(), entry.getJobId()) != null;
        });
        assertTrue(find(history.get(), entry.getJobId()).getState() instanceof JobStateCode.Canceled);

        // a query still under way above may answer late: the delete's answer is kept apart
        AtomicReference<List<JobGroup>> afterDelete = new AtomicReference<>();
        sdk.jobHistory().deleteJobs(new UUID[]{entry.getJobId()}, groups -> { afterDelete.set(groups); return kotlin.Unit.INSTANCE; });
        until(() -> afterDelete.get() != null);
        assertNull(find(afterDelete.get(), entry.getJobId()));
    }
}
