/*
 * Adapts a two-argument function to a spinner's item-selected callback. It passes the adapter view
 * and position and drops the row view and id; clearing the selection calls nothing.
 */
package app.print.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final kotlin.jvm.functions.Function2 onSelected;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        onSelected.invoke(adapterView, position);
    }

    public SpinnerSelectionListener(kotlin.jvm.functions.Function2 onSelected) {
        super();
        this.onSelected = onSelected;
    }
}
