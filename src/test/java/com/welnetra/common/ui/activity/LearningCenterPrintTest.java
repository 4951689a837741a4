package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.job.JobEntryTest;
import app.print.core.Printer;
import app.run.CloudRule;
import printer.config.PrinterConfig;
import standin.printer.StandinPrinter;

/** The learning centre configures the printer at start-up and hands a picked PDF to the print screen. */
@RunWith(RobolectricTestRunner.class)
public class LearningCenterPrintTest {
    @Rule
    public final CloudRule cloud = new CloudRule();
    StandinPrinter device;

    @Before
    public void setUp() throws Exception {
        device = JobEntryTest.startOfficePrinter(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Start-up gives the SDK the printer config (this screen, a 7 s timeout), and the SDK finds the printer. */
    @Test
    public void startUpAppliesThePrinterConfig() throws Exception {
        PrinterConfig.timeout = 30;
        LearningCenterActivity screen = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        assertSame(screen, PrinterConfig.context);
        assertEquals(7, PrinterConfig.timeout);
        until(() -> {
            List<? extends Printer> found = app.print.core.config.PrinterConfig.getInstance().getPrinters().getValue();
            return found.size() == 1 && device.uri().equals(found.get(0).getUri());
        });
    }

    /** Bottom bar item 3, then the file picked in the system picker; returns what the screen starts next. */
    static Intent pick(LearningCenterActivity screen, File file) {
        screen.findViewById(R.id.radio_button_3).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Bottom bar item 3 picks an image or PDF; a PDF opens the print screen on it, a text file is refused. */
    @Test
    public void aPickedPdfOpensThePrintScreen() throws Exception {
        LearningCenterActivity screen = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        File text = new File(screen.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "notes".getBytes());
        assertNull(pick(screen, text));
        assertEquals("文件格式不对,请重新选择", ShadowToast.getTextOfLatestToast());

        File pdf = new File(screen.getCacheDir(), "two.pdf");
        Files.write(pdf.toPath(), JobEntryTest.TWO_PAGE_PDF);
        Intent print = pick(screen, pdf);
        assertEquals(com.hp.printui.ui.PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf).toString(), print.getStringExtra("print_file_uri"));

        com.hp.printui.ui.PrintActivity printScreen = Robolectric.buildActivity(com.hp.printui.ui.PrintActivity.class, print).setup().get();
        TextView name = printScreen.findViewById(com.hp.printui.R.id.spinner_item_name);
        until(() -> "Office".contentEquals(name.getText()));
    }
}
