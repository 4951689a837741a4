// Stand-in for the device's native PDF reader behind android.graphics.pdf.PdfRenderer, which
// Robolectric (the app's host here) lacks: the file behind the descriptor is read with PDFBox,
// which gives the page count; its pages (ShadowPdfRendererPage) give their sizes and are drawn by
// PDFBox. Installed for every test and the start command by robolectric.properties.
package standin.host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer real;
    private ParcelFileDescriptor input;
    PDDocument document;
    PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) throw new NullPointerException("File descriptor cannot be null!");
        // The renderer owns the descriptor and reads the whole file from its start, as the native one does.
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        try {
            document = Loader.loadPDF(in.readAllBytes());
        } catch (InvalidPasswordException e) {
            input.close();
            throw new SecurityException("password required or incorrect password");
        } catch (IOException e) {
            input.close();
            throw new IOException("file not in PDF format or corrupted", e);
        }
        renderer = new PDFRenderer(document);
        this.input = input;
    }

    @Implementation
    protected int getPageCount() {
        throwIfDocumentClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfDocumentClosed();
        if (index < 0 || index >= document.getNumberOfPages()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, from(PdfRenderer.class, real), from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfDocumentClosed();
        try {
            document.close();
            input.close();
        } catch (IOException e) {
            // closed quietly, as the native renderer does
        }
        document = null;
        input = null;
    }

    void throwIfDocumentClosed() {
        if (document == null) throw new IllegalStateException("Document already closed");
    }
}
