/*
 * Holds the root ConstraintLayout and the spinnerItemPages TextView of a page-range spinner, so
 * callers can set the label text and attach listeners to the root without looking the views up
 * again.
 */
package app.print.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RangeSpinnerBinding {

    public final ConstraintLayout root;

    public final TextView spinnerItemPages;

    public RangeSpinnerBinding(ConstraintLayout root, ConstraintLayout dropdownRangeLayout, TextView spinnerItemTips, EditText pageRange, ImageView pageRangeIcon, TextView spinnerItemPages) {
        this.root = root;
        this.spinnerItemPages = spinnerItemPages;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
