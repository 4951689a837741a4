/*
 * Holds the root ConstraintLayout and the page-range EditText of a range input view. The EditText,
 * taken from the pageRangeInput argument, is stored in the field named copiesEdittext.
 */
package app.print.ui;

import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RangeInputBinding {

    public final ConstraintLayout root;

    public final EditText copiesEdittext;

    public RangeInputBinding(ConstraintLayout root, EditText pageRangeInput, TextView pageRangeExample) {
        this.root = root;
        this.copiesEdittext = pageRangeInput;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
