/*
 * Exercises the print screen against two StandinPrinter instances, Office and Lab, whose addresses
 * go into the hosts preference before the screen is built. setUp writes a two-page PDF to the
 * cache, opens the screen on it and waits until Office is shown with options loaded, so each test
 * starts from a ready screen; tearDown stops both printers. Helpers open the page-range popup,
 * find an option spinner by its title, hand a file over as a content URI from Downloads, and read
 * the preview's page labels. Each test then checks the screen or what reaches a printer: its job
 * attributes, format and document bytes.
 */
package com.hp.printui.ui;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.job.JobEntryTest;
import app.print.core.options.MediaSize;
import app.print.core.options.PrintOrientation;
import app.print.core.options.PrintSetting;
import app.print.core.options.PrintedDocumentType;
import app.print.ui.PrintUtilsKt;
import app.print.ui.PrinterInfo;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Orientation;
import com.hp.jipp.model.Types;
import com.hp.printui.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import kotlin.ranges.IntRange;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.printer.StandinPrinter;

/** The print screen previews the picked file, shows the printer it found, applies the options and page range, and prints. */
@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {
    StandinPrinter device;
    /**
     * The second printer; only the remembered-printer test prints on it, and the others check that
     * it stays unused.
     */
    StandinPrinter lab;
    Application app;
    Intent intent;
    PrintActivity activity;


    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = JobEntryTest.startOfficePrinter(app);
        lab = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 80, "Lab", "Stand-in LaserJet", "7FR57D").start();
        // Both hosts are joined with a comma into one preference before the screen is built; the
        // printer-list test waits for both to be listed.
        prefs().edit().putString("hp_sdk_printer_hosts", device.uri() + "," + lab.uri()).commit();
        File file = new File(app.getCacheDir(), "two.pdf");
        Files.write(file.toPath(), JobEntryTest.TWO_PAGE_PDF);
        // Kept so later tests can copy it and swap only the file extra.
        intent = new Intent(app, PrintActivity.class).putExtra("print_file_uri", Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.spinner_item_name);
        // Ready means the name shows Office and the current options hold a value; every test
        // starts after this.
        until(() -> "Office".contentEquals(name.getText()) && activity.getPrintModel().getCurrentOption().getValue() != null);
    }

    @After
    public void tearDown() {
        device.stop();
        lab.stop();
    }

    /**
     * The preferences file that holds the printer hosts and the remembered default printer.
     */
    SharedPreferences prefs() {
        return app.getSharedPreferences("hp_sdk_sp", Context.MODE_PRIVATE);
    }

    /**
     * Returns the TextView itself; the static overload below reads the text of any view's child.
     */
    TextView text(PrintActivity screen, int id) {
        return screen.findViewById(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Walks the settings layout two levels deep, since each row may hold several option views with
     * a title and a spinner. It returns the spinner whose title equals the given string resource,
     * or fails with the label's text when none does.
     */
    Spinner option(int label) {
        ViewGroup rows = activity.findViewById(R.id.ll_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView title = row.getChildAt(j).findViewById(R.id.options_title);
                if (title != null && app.getString(label).contentEquals(title.getText())) {
                    return row.getChildAt(j).findViewById(R.id.options_spinner);
                }
            }
        }
        throw new AssertionError("no option " + app.getString(label));
    }

    @Test
    public void showsTheFoundPrinterAndPrintsTheFile() throws Exception {
        LinearLayout ink = activity.findViewById(R.id.spinner_item_ink); // A bar for each cartridge the printer reports
        // The test expects the Office printer to report two cartridges, so it waits for two bars.
        until(() -> ink.getChildCount() == 2);
        activity.findViewById(R.id.print_button).performClick();
        // The screen finishes as soon as print is pressed; the job completes on the printer
        // afterwards, hence the poll.
        assertTrue(activity.isFinishing());
        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.completed);
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, device.jobs().get(0).documents.get(0));
    }

    /** Opens the page range list; returns its entries (all, odd, even, custom). */
    ViewGroup rangeList(PrintActivity screen) {
        // Opening the popup is checked here, because getLatestPopupWindow is null when nothing was
        // shown.
        screen.findViewById(R.id.range_options_spinner).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView().findViewById(R.id.custom_container);
    }

    /** The range list of the two-page PDF opens with its page count; "Even pages" keeps page 2 alone. */
    @Test
    public void theRangeListOfATwoPagePdfPicksTheEvenPages() throws Exception {
        ViewGroup entries = rangeList(activity);
        // The first entry's label carries the PDF's page count, 2 here.
        assertEquals("All pages (共2页)", text(entries.getChildAt(0), R.id.spinner_item_pages));
        // Entry 2 is even pages, by the order all, odd, even, custom.
        entries.getChildAt(2).performClick();
        // Idling runs the posted work, so the model and preview are updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Even pages of a two-page file leave the single range 2..2, so the preview holds one
        // page.
        assertEquals(Arrays.asList(new IntRange(2, 2)), activity.getPrintModel().getCurrentOption().getValue().getPageRanges());
        assertEquals("Even pages", text(activity, R.id.spinner_item_pages).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.preview_content)).getAdapter().getItemCount());
    }

    /** Page "2" typed as the custom range, and 2 copies: the printer gets two copies of page 2 of the PDF. */
    @Test
    public void pageTwoInTwoCopiesReachesThePrinter() throws Exception {
        ((EditText) activity.findViewById(R.id.copies_edittext)).setText("2");
        // Copies are set before the range; entry 3 is the custom range, whose field gets "2", and
        // dismissing the popup applies it.
        ViewGroup entries = rangeList(activity);
        entries.getChildAt(3).performClick();
        ((EditText) entries.getChildAt(3).findViewById(R.id.spinner_item_et)).setText("2");
        shadowOf(app).getLatestPopupWindow().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.hp_print_sdk_custom_page_range), text(activity, R.id.spinner_item_pages).getText().toString());
        activity.findViewById(R.id.print_button).performClick();

        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.completed);
        StandinPrinter.Job job = device.jobs().get(0);
        // Copies and range arrive as job attributes, while the document is still the whole
        // two-page PDF.
        assertEquals(Integer.valueOf(2), job.get(Types.copies));
        assertEquals(new IntRange(2, 2), job.get(Types.pageRanges));
        assertArrayEquals(JobEntryTest.TWO_PAGE_PDF, job.documents.get(0));
    }

    /** A file in the user's Downloads as the system picker hands it over: a content URI. */
    Uri downloaded(String name, byte[] bytes) throws Exception {
        // The parent folder is created first, since writing fails if Download does not exist.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // FileProvider keeps its roots in a static map that would outlive an earlier test's app and storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Returns a content URI for the file through the provider with this authority.
        return FileProvider.getUriForFile(app, "com.welnetra.common.fileprovider", file);
    }

    /**
     * Copies the setUp intent with only the file swapped, and waits for options rather than for a
     * printer name.
     */
    PrintActivity open(Uri file) throws Exception {
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class,
                new Intent(intent).putExtra("print_file_uri", file.toString())).setup().get();
        until(() -> screen.getPrintModel().getCurrentOption().getValue() != null);
        return screen;
    }

    /** The preview laid out as on screen: each page's label ("n/total"), once its picture has come. */
    static List<String> previewLabels(PrintActivity screen) {
        RecyclerView list = screen.findViewById(R.id.preview_content);
        // Measure and layout within a 1000 by 1000 box make the list bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View page = list.findViewHolderForAdapterPosition(i).itemView;
            // Only pages whose image is set count, so polling waits for the pictures and not just
            // the rows.
            if (((ImageView) page.findViewById(R.id.pageImage)).getDrawable() != null) labels.add(text(page, R.id.pageNum));
        }
        return labels;
    }

    /** The preview of a two-page PDF picked from Downloads draws both pages, labelled 1/2 and 2/2. */
    @Test
    public void thePreviewDrawsBothPagesOfThePickedPdf() throws Exception {
        PrintActivity screen = open(downloaded("two.pdf", JobEntryTest.TWO_PAGE_PDF));
        until(() -> previewLabels(screen).equals(Arrays.asList("1/2", "2/2")));
    }

    /** A square photo picked from Downloads becomes a one-page PDF, 595 pt (A4) wide and as high. */
    @Test
    public void aPickedPhotoBecomesAOnePageA4Pdf() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1190 by 1190 pixel square; the expected page is 595 by 595 pt, the width scaled to 595
        // and the height kept square.
        ImageIO.write(new BufferedImage(1190, 1190, BufferedImage.TYPE_INT_RGB), "png", png);
        PrintActivity screen = open(downloaded("photo.png", png.toByteArray()));
        until(() -> previewLabels(screen).equals(Arrays.asList("1/1")));

        // The converted PDF is read from the cache file named print, opened read-only for
        // PdfRenderer.
        File print = new File(app.getCacheDir(), "print");
        try (PdfRenderer pdf = new PdfRenderer(ParcelFileDescriptor.open(print, ParcelFileDescriptor.MODE_READ_ONLY));
             PdfRenderer.Page page = pdf.openPage(0)) {
            assertEquals(1, pdf.getPageCount());
            assertEquals(595, page.getWidth());
            assertEquals(595, page.getHeight());
        }
    }

    /** A one-page photo has no pages to choose from, so the range list stays shut. */
    @Test
    public void theRangeListOfAOnePagePhotoStaysShut() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 10 by 10 photo gives a single page.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        PrintActivity screen = open(downloaded("photo.png", png.toByteArray()));
        screen.findViewById(R.id.range_options_spinner).performClick();
        // No popup was ever shown, so the latest popup stays null, and the label still shows a
        // count of 1.
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals("All pages (共1页)", text(screen, R.id.spinner_item_pages).getText().toString());
    }

    /** A photo the resolver has no type for goes to the printer as a JPEG. */
    @Test
    public void aPhotoIsSentAsAJpeg() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // These bytes go straight into a file URI; the test checks only the format the printer
        // records.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class,
                new Intent(intent).putExtra("print_file_uri", Uri.fromFile(photo).toString())).setup().get();
        until(() -> screen.getPrintModel().getCurrentOption().getValue() != null);
        screen.findViewById(R.id.print_button).performClick();
        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.completed);
        assertEquals("image/jpeg", device.jobs().get(0).format);
    }

    /** The printer picked in the list is remembered as the default; the screen opened again prints on it. */
    @Test
    public void aPrinterPickedInTheListIsRememberedAndPrintsNextTime() throws Exception {
        // Both printers must be listed before the destination list is opened.
        until(() -> activity.getPrintModel().getPrinterList().getValue().size() == 2);
        activity.findViewById(R.id.destination_spinner).performClick();
        ViewGroup popup = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.custom_container);
        RecyclerView list = (RecyclerView) popup.getChildAt(0);
        list.measure(0, 0);
        // The list must be laid out before a row can be clicked; position 1 is the row the test
        // expects to be Lab.
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> "Lab".contentEquals(text(activity, R.id.spinner_item_name).getText()));
        // The default is stored as one string; the test only checks that it contains the name.
        assertTrue(prefs().getString("hp_sdk_printer_default", "").contains("Lab"));
        // The screen is finished so that the one built next from the same intent starts with the
        // saved default.
        activity.finish();

        PrintActivity again = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        until(() -> again.getPrintModel().getCurrentOption().getValue() != null);
        assertEquals("Lab", text(again, R.id.spinner_item_name).getText().toString());
        // The status line of a found printer shows its host.
        assertEquals(lab.host, text(again, R.id.spinner_item_status).getText().toString());
        again.findViewById(R.id.print_button).performClick();
        until(() -> lab.jobs().size() == 1 && lab.jobs().get(0).state == JobState.completed);
        // Office received no job.
        assertTrue(device.jobs().isEmpty());
    }

    /** A remembered printer that is no longer found shows as offline, and printing is not offered. */
    @Test
    public void aRememberedPrinterThatIsGoneShowsOffline() {
        // Saves as default a printer named Attic, which neither running printer reports.
        PrintUtilsKt.saveDefaultPrinter(app, new PrinterInfo(UUID.randomUUID(), "Attic",
                URI.create("ipp://" + StandinPrinter.loopbackHost() + ":631/ipp/print"), null));
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // One idle, not a poll: the offline state is expected after the first pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Attic", text(screen, R.id.spinner_item_name).getText().toString());
        assertEquals(app.getString(R.string.hp_print_sdk_label_offline), text(screen, R.id.spinner_item_status).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.print_button).getVisibility());
    }

    /** Copies typed in the field (two digits) go into the options; fewer than one count as one. */
    @Test
    public void copiesTypedInTheFieldAreApplied() {
        EditText copies = activity.findViewById(R.id.copies_edittext);
        // Setting the text updates the options at once, so the copies are read back without
        // polling.
        copies.setText("3");
        assertEquals(Integer.valueOf(3), activity.getPrintModel().getCurrentOption().getValue().getCopies());
        assertEquals("3", text(activity, R.id.print_tv_copies_num).getText().toString());
        // Zero is raised to one.
        copies.setText("0");
        assertEquals(Integer.valueOf(1), activity.getPrintModel().getCurrentOption().getValue().getCopies());
    }

    /** Paper size, colour, orientation and sides picked in their lists reach the printed job. */
    @Test
    public void pickedPaperColourOrientationAndSidesReachTheJob() throws Exception {
        // Each spinner is set by enum ordinal, so its entries must follow that enum's declaration
        // order.
        option(R.string.hp_print_sdk_label_pager_size).setSelection(MediaSize.A5.ordinal());
        option(R.string.hp_print_sdk_label_color).setSelection(PrintSetting.MONOCHROME.ordinal());
        option(R.string.hp_print_sdk_label_orientation).setSelection(PrintOrientation.LANDSCAPE.ordinal());
        option(R.string.hp_print_sdk_label_sides).setSelection(PrintedDocumentType.TWO_SIDED_LONG_EDGE.ordinal());
        // Idling lets the selection listeners update the options before print is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.print_button).performClick();

        until(() -> !device.jobs().isEmpty() && device.jobs().get(0).state == JobState.completed);
        StandinPrinter.Job job = device.jobs().get(0);
        // A5 reaches the printer as media iso_a5_148x210mm.
        assertEquals("iso_a5_148x210mm", job.get(Types.media).asString());
        assertEquals("monochrome", job.get(Types.printColorMode));
        assertEquals(Orientation.landscape, job.get(Types.orientationRequested));
        assertEquals("two-sided-long-edge", job.get(Types.sides));
    }
}
