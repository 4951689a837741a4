/*
 * Builds a closed Path for one column that is arrowSize wide. The path runs up the left edge from
 * the vertical centre of the bounds to baseY, caps it with a half-oval, comes down the right edge
 * to centerY and closes with a second half-oval there. buildPath resets and refills the same Path
 * each time, and it stores left, right, centerY and baseY in public fields for the caller to read.
 */
package app.device.touch;

import android.graphics.Path;
import android.graphics.RectF;

public class ArrowPathBuilder {
    public float arrowSize;
    public float left;
    public float right;
    public boolean upward;
    public float centerY;
    public float baseY;
    public Path path;

    public ArrowPathBuilder() {
        path = new Path();
    }

    public void buildPath(RectF clipBounds, int order, int orderLimit, int anchorY, boolean DesOrder) {
        float offY = arrowSize / 2;
        centerY = clipBounds.bottom - (clipBounds.bottom - clipBounds.top) / 2;
        baseY = anchorY - offY;
        if (DesOrder) {
            left = clipBounds.left + (order) * arrowSize;
            right = left + arrowSize;
        } else {
            // orderLimit / 2 is integer division. With right 200, order 5, orderLimit 6 and
            // arrowSize 20, right = 200 - 2*20 = 160 and left = 140.
            right = clipBounds.right - (order - orderLimit / 2) * arrowSize;
            left = right - arrowSize;
        }

        path.reset();

        path.moveTo(left, centerY);
        path.lineTo(left, baseY);

        if (upward) {
            path.arcTo(left, baseY - offY, right, baseY + offY, -180, -180, false);
        } else {
            path.arcTo(left, baseY - offY, right, baseY + offY, -180, 180, false);
        }

        path.lineTo(right, centerY);
        if (upward) {
            path.arcTo(left, centerY - offY, right, centerY + offY, 0, 180, false);
        } else {
            path.arcTo(left, centerY - offY, right, centerY + offY, 0, -180, false);
        }
    }


}
