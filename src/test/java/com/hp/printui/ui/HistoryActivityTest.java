/*
 * Writes one completed job for a printer named Office straight into the history database, closes
 * it, then opens the history screen and waits for the list to show that one row. Tapping the clear
 * button and confirming the dialog's positive button must empty the list and show the empty view.
 */
package com.hp.printui.ui;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.db.history.HistoryDatabase;
import app.print.ui.PrinterInfo;
import com.hp.printui.R;
import java.net.URI;
import java.util.Collections;
import java.util.UUID;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import printer.status.job.JobStateCode;
import sdk.model.PrinterJob;

/** The history screen lists finished jobs and clears them after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsTheFinishedJobAndClearsIt() throws Exception {
        // Gives the config the application context before the database or the screen use it.
        printer.config.PrinterConfig.INSTANCE.withContext(RuntimeEnvironment.getApplication());
        HistoryDatabase db = HistoryDatabase.Companion.create(RuntimeEnvironment.getApplication(), "print_history.db");
        UUID printerId = UUID.randomUUID();
        PrinterJob job = new PrinterJob(UUID.randomUUID(), printerId, "report.pdf", "content://docs/report.pdf",
                new JobStateCode.Completed(Collections.emptyList()), 1000L);
        // runBlocking runs the suspending DAO insert to completion on the test thread, so the row
        // is stored before the screen is built; c is the continuation Kotlin passes in.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> db.historyDao().insertPrinterWithJob(
                new PrinterInfo(printerId, "Office", URI.create("ipp://127.0.0.1:631/ipp/print"), null), job, c));
        db.close();

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_recent_tasks);
        // The list fills after the screen is built, so its count is polled instead of asserted at
        // once.
        until(() -> list.getAdapter().getItemCount() == 1);

        // The clear button opens a confirm dialog; the list only empties after its positive button
        // is pressed.
        activity.findViewById(R.id.iv_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
