/*
 * Holds the three views of one page row: the LinearLayout root, the ImageView for the rendered
 * page and the TextView for its label. PageAdapter builds it after finding both children.
 */
package app.print.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PageItemBinding {
    public final LinearLayout root;

    public final ImageView pageImage;

    public final TextView pageNum;

    public PageItemBinding(LinearLayout root, ImageView pageImage, TextView pageNum) {
        this.root = root;
        this.pageImage = pageImage;
        this.pageNum = pageNum;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
