/*
 * Fixed set of views for one history row. HistoryAdapter.onCreateViewHolder fills it after every
 * view lookup succeeds, and HistoryViewHolder.bind reads it. Each field is final and set once in
 * the constructor. getRoot returns the ConstraintLayout passed as rootView, which the holder uses
 * as its item view.
 */
package app.print.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class HistoryItemBinding {
    public final ConstraintLayout rootView;
    public final TextView itemHistoryDate;
    public final ImageView itemHistoryJobType;
    public final TextView itemHistoryName;
    public final TextView itemHistoryPrinter;
    public final ImageView itemHistoryStatusIcon;
    public final TextView itemHistoryStatusText;

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Arguments follow the order in which onCreateViewHolder looks the views up.
     */
    public HistoryItemBinding(final ConstraintLayout rootView,
                              final TextView itemHistoryDate,
                              final ImageView itemHistoryJobType,
                              final TextView itemHistoryName,
                              final TextView itemHistoryPrinter,
                              final ImageView itemHistoryStatusIcon,
                              final LinearLayout itemHistoryStatusLl,
                              final TextView itemHistoryStatusText) {
        this.rootView = rootView;
        this.itemHistoryDate = itemHistoryDate;
        this.itemHistoryJobType = itemHistoryJobType;
        this.itemHistoryName = itemHistoryName;
        this.itemHistoryPrinter = itemHistoryPrinter;
        this.itemHistoryStatusIcon = itemHistoryStatusIcon;
        this.itemHistoryStatusText = itemHistoryStatusText;
    }
}
