// Stand-in for a page of the device's native PDF reader (android.graphics.pdf.PdfRenderer.Page), which
// Robolectric (the app's host here) lacks: its size in points is the page's crop box (turned with
// the page's rotation), and render draws it with PDFBox on top of the bitmap's pixels, through the
// given transform or scaled to fill the clip. Installed for every test and the start command by
// robolectric.properties.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Made by ShadowPdfRenderer.openPage, which has already checked the index; reaches the PDFBox
 * document and renderer through that owner's shadow.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private ShadowPdfRenderer owner;
    private int index;
    private int width;
    private int height;
    /**
     * Marks only this page closed; the document's state is checked through owner.
     */
    private boolean closed;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        // Shadow.extract gives the ShadowPdfRenderer behind this PdfRenderer, whose document and
        // renderer fields are package-visible here.
        owner = Shadow.extract(renderer);
        this.index = index;
        PDPage page = owner.document.getPage(index);
        PDRectangle box = page.getCropBox();
        // Any rotation that is not a multiple of 180 (90, 270, or -90) swaps the sides: a 612x792
        // crop box with rotation 90 gives width 792, height 612. The casts drop fractions, so
        // 595.28 points give 595.
        boolean turned = page.getRotation() % 180 != 0;
        width = (int) (turned ? box.getHeight() : box.getWidth());
        height = (int) (turned ? box.getWidth() : box.getHeight());
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        throwIfDocumentOrPageClosed();
        // Only ARGB_8888 passes, the layout the int pixel copy below assumes.
        if (destination.getConfig() != Bitmap.Config.ARGB_8888) throw new IllegalArgumentException("Unsupported pixel format");
        int w = destination.getWidth();
        int h = destination.getHeight();
        // A null clip means the whole bitmap; any clip must lie inside it.
        Rect clip = destClip != null ? destClip : new Rect(0, 0, w, h);
        if (clip.left < 0 || clip.top < 0 || clip.right > w || clip.bottom > h) throw new IllegalArgumentException("destBounds not in destination");
        if (transform != null && !transform.isAffine()) throw new IllegalArgumentException("transform not affine");
        if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
            throw new IllegalArgumentException("Unsupported render mode");
        }
        if (transform == null) {
            transform = new Matrix();
            // With no transform, the page is scaled to fill the clip and then moved to its corner:
            // a 612x792 page into clip (10,20,316,416) scales by 306/612=0.5 and 396/792=0.5, then
            // shifts by (10,20). Scaling first keeps the shift from being scaled.
            transform.postScale(clip.width() / (float) width, clip.height() / (float) height);
            transform.postTranslate(clip.left, clip.top);
        }
        float[] m = new float[9];
        // getValues fills a row-major 3x3, and AffineTransform takes (m00, m10, m01, m11, m02,
        // m12), so MSKEW_Y and MSKEW_X go in that order.
        transform.getValues(m);

        // The page is drawn on a separate transparent image first so it can be laid over the
        // bitmap's pixels afterwards.
        BufferedImage drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = drawn.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        // Clipped before the transform is applied, so the clip stays in bitmap pixels, not page
        // points.
        g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y],
                m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
        try {
            // Scale 1 because the Graphics2D transform already holds the whole mapping; the mode
            // picks PDFBox's print or view destination.
            owner.renderer.renderPageToGraphics(index, g, 1, 1,
                    renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
        } catch (IOException e) {
            // Wrapped because render declares no checked exception.
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        // The page goes on top of what the bitmap holds.
        int[] pixels = new int[w * h];
        // The bitmap's pixels go into an ARGB image, the rendered page is drawn over them with
        // Graphics2D's default source-over blending, and the result is written back; outside the
        // clip the rendered image is transparent, so those pixels keep their values.
        destination.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D over = result.createGraphics();
        over.drawImage(drawn, 0, 0, null);
        over.dispose();
        result.getRGB(0, 0, w, h, pixels, 0, w);
        destination.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void close() {
        // Closing twice throws, as does closing after the renderer is closed.
        throwIfDocumentOrPageClosed();
        closed = true;
    }

    private void throwIfDocumentOrPageClosed() {
        // The document is checked first, so after the renderer closes, render and close report
        // that before the page's own state.
        owner.throwIfDocumentClosed();
        if (closed) throw new IllegalStateException("Already closed");
    }
}
