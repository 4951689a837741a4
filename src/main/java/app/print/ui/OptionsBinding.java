/*
 * Binds a ConstraintLayout that holds an options Spinner and its title TextView, either directly
 * through the constructor or by looking both up by resource id in bind.
 */
package app.print.ui;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hp.printui.R;

public final class OptionsBinding {
    
    public final Spinner optionsSpinner;

    public final TextView optionsTitle;

    public OptionsBinding(ConstraintLayout root, Spinner optionsSpinner, TextView optionsTitle) {
        this.root = root;
        this.optionsSpinner = optionsSpinner;
        this.optionsTitle = optionsTitle;
    }

    /**
     * The spinner is looked up first and then the title. Because id always holds the last id
     * looked up, the exception names whichever view was missing first. rootView must itself be a
     * ConstraintLayout, or the cast throws ClassCastException.
     */
    public static OptionsBinding bind(View rootView) {
        int id = R.id.options_spinner;
        Spinner optionsSpinner = rootView.findViewById(id);
        if (optionsSpinner != null) {
            id = R.id.options_title;
            TextView optionsTitle = rootView.findViewById(id);
            if (optionsTitle != null) {
                return new OptionsBinding((ConstraintLayout) rootView, optionsSpinner, optionsTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public final ConstraintLayout root;

    public ConstraintLayout getRoot() {
        return root;
    }
}
