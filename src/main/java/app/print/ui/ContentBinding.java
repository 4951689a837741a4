/*
 * Holds the root ConstraintLayout of a content view together with a nested RangeSpinnerBinding and
 * a title TextView, all fixed once by the constructor.
 */
package app.print.ui;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ContentBinding {

    public final RangeSpinnerBinding content;

    public final TextView title;

    public ContentBinding(ConstraintLayout root, RangeSpinnerBinding content, TextView title) {
        this.root = root;
        this.content = content;
        this.title = title;
    }

    public final ConstraintLayout root;

    public ConstraintLayout getRoot() {
        return root;
    }
}
