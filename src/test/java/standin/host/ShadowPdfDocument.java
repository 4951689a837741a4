// Stand-in for the device's native PDF writer behind android.graphics.pdf.PdfDocument, which
// Robolectric (the app's host here) lacks: each page is drawn on a Canvas over a bitmap of the
// page's size in points, and writeTo writes the finished pages as a real PDF (one full-page image
// each) with PDFBox. Installed for every test and the start command by robolectric.properties.
package standin.host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Holds one document's state: the pages finished so far, as their PageInfo and their bitmaps kept
 * in two lists in finish order, plus the one page that may be open between startPage and
 * finishPage.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Grows only in finishPage, together with drawn, so the same index in both lists is the same
     * page.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> drawn = new ArrayList<>();
    /**
     * Non-null only while a page is open; startPage, writeTo and close throw while it is set.
     */
    private PdfDocument.Page current;
    private Bitmap currentBitmap;
    private boolean closed;

    /**
     * Nothing native is made: the shadow's fields start empty and hold all the document's state.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
        // One pixel per point: a 595x842 PageInfo gives a 595x842 bitmap, and writeTo later makes
        // a PDF page of the same numbers, so drawings map 1:1.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentBitmap);
        Rect content = pageInfo.getContentRect();
        // The clip comes before the translate so that it is in page coordinates; then the app's
        // (0,0) lands at the content rect's corner, e.g. content (36,36,559,806) puts a drawing at
        // (0,0) on pixel (36,36) and cuts anything beyond 559 or 806.
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        // The Page is built by reflection around this canvas and info, so page.getCanvas() hands
        // the app this canvas.
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                from(Canvas.class, canvas), from(PdfDocument.PageInfo.class, pageInfo));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) throw new IllegalArgumentException("page cannot be null");
        // Only the page returned by the latest startPage passes; a second finishPage on the same
        // page already fails here, since current was cleared the first time.
        if (page != current) throw new IllegalStateException("invalid page");
        if (page.getCanvas() == null) throw new IllegalStateException("page already finished");
        pages.add(page.getInfo());
        drawn.add(currentBitmap);
        current = null;
        currentBitmap = null;
        // The Page's own finish method is called by name through reflection, after this shadow's
        // state is cleared.
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        if (out == null) throw new IllegalArgumentException("out cannot be null!");
        // The PDF is saved to memory first and copied to out only after save succeeds, so a PDFBox
        // failure writes nothing to out.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : drawn) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The page's size in points equals the bitmap's size in pixels.
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                int[] pixels = new int[width * height];
                // Android's ARGB ints and TYPE_INT_ARGB share one layout, so the pixels copy
                // across unchanged with a row stride of width.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // LosslessFactory keeps every pixel as drawn, and the image covers the whole
                    // page from its origin.
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                }
            }
            document.save(bytes);
        }
        out.write(bytes.toByteArray());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        throwIfClosed();
        // A read-only view over pages, so pages finished later also show up in it.
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        throwIfCurrentPageNotFinished();
        closed = true;
        // The bitmaps are dropped; pages is kept, but getPages throws once closed.
        drawn.clear();
    }

    private void throwIfClosed() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    private void throwIfCurrentPageNotFinished() {
        if (current != null) throw new IllegalStateException("Current page not finished!");
    }
}
