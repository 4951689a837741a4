/*
 * Observer over a list of Printer objects that forwards the first printer whose id matches a fixed
 * printerId to a MediatorLiveData. A list with no match, including an empty one, leaves the live
 * data as it was.
 */
package app.print.ui;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.print.core.Printer;

/**
 * Posts the printer whose id equals {@link #printerId} from each emitted list to {@link #liveData}.
 */
public final class PrintFileRemovalObserver<T> implements androidx.lifecycle.Observer {
    public PrintFileRemovalObserver(UUID printerId, androidx.lifecycle.MediatorLiveData liveData) {
        this.printerId = printerId;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(Object value) {
        // Each emitted value must be a List whose items are Printer, or the casts throw
        // ClassCastException.
        Iterator iterator = ((List) value).iterator();
        Object candidate;
        // When the loop runs out, candidate is set to null, so the null check below covers both an
        // empty list and a list with no match.
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (!kotlin.jvm.internal.Intrinsics.areEqual(((Printer) candidate).getId(), printerId));
        Printer printer = (Printer) candidate;
        if (printer != null) {
            // LiveData.setValue must be called on the main thread, which is where LiveData
            // delivers onChanged to observers.
            liveData.setValue(printer);
        }
    }
    public final UUID printerId;
    public final androidx.lifecycle.MediatorLiveData liveData;
}
