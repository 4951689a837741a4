package com.hp.printui.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.job.JobEntryTest;
import app.print.core.model.range.RangeResult;
import com.hp.jipp.model.JobState;
import com.hp.printui.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import kotlin.ranges.IntRange;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.printer.StandinPrinter;

/** The print screen shows the printer it found, prints the file on it, and applies a custom page range. */
@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {
    StandinPrinter device;
    Application app;
    PrintActivity activity;

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        File file = new File(app.getCacheDir(), "two.pdf");
        Files.write(file.toPath(), JobEntryTest.TWO_PAGE_PDF);
        Intent intent = new Intent(app, PrintActivity.class).putExtra("print_file_uri", Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.spinner_item_name);
        await(() -> "Office".contentEquals(name.getText()) && activity.getPrintModel().getCurrentOption().getValue() != null);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void showsTheFoundPrinterAndPrintsTheFile() throws Exception {
        activity.findViewById(R.id.print_button).performClick();
        assertTrue(activity.isFinishing());
        await(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.completed);
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, device.jobs().get(0).documents.get(0));
    }

    @Test
    public void aCustomPageRangeIsApplied() throws Exception {
        // Robolectric has no PdfRenderer to count pages: the printer's capabilities for a five-page file.
        activity.getPrintModel().printRange.setValue(new RangeResult(new IntRange(1, 99), 5));
        activity.findViewById(R.id.range_options_spinner).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup entries = popup.getContentView().findViewById(R.id.custom_container);
        entries.getChildAt(3).performClick();
        ((EditText) entries.getChildAt(3).findViewById(R.id.spinner_item_et)).setText("1-3,5");
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(new IntRange(1, 3), new IntRange(5, 5)),
                activity.getPrintModel().getCurrentOption().getValue().getPageRanges());
        TextView label = activity.findViewById(R.id.spinner_item_pages);
        assertEquals(app.getString(R.string.hp_print_sdk_custom_page_range), label.getText().toString());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.preview_content)).getAdapter().getItemCount());
    }
}
