/*
 * Holds the views of a print-options row (a ConstraintLayout root, two text labels and a divider)
 * so callers can reach them without repeated lookups. getRoot returns the root for attaching to a
 * parent.
 */
package app.print.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PrintOptionsBinding {
    public final ConstraintLayout root;

    public final TextView firstLabel;

    public final TextView secondLabel;

    public final View divider;

    public PrintOptionsBinding(ConstraintLayout root, TextView firstLabel, TextView secondLabel, View divider, View content) {
        this.root = root;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.divider = divider;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
