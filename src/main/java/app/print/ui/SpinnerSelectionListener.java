package app.print.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final h.x.c.p onSelected;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        onSelected.invoke(adapterView, position);
    }

    public SpinnerSelectionListener(h.x.c.p onSelected) {
        super();
        this.onSelected = onSelected;
    }
}
