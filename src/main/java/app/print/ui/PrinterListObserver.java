package app.print.ui;

import androidx.lifecycle.LiveData;

import app.print.core.Printer;

import java.util.List;

/**
 * Waits for the printer list and selects one printer from it, once.
 */
public final class PrinterListObserver implements d.n.u<List<? extends Printer>> {

    public PrinterListObserver(LiveData liveData, PrintViewModel viewModel) {
        this.liveData = liveData;
        this.viewModel = viewModel;
    }

    @Override
    public void a(List<? extends Printer> printers) {
        h.x.d.l_2.e(printers, "t");
        Printer printer = h.r.r.Q(printers);

        if (printer != null) {
            // Removes itself before selecting, so later list updates do not select again. With no
            // printer picked it stays registered.
            liveData.k(this);

            viewModel.selectPrinter(printer);
        }
    }

    public final PrintViewModel viewModel;

    public final LiveData liveData;

}
