package app.print.ui;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.print.core.model.Printer;

/**
 * Posts the printer whose id equals {@link #workId} from each emitted list to {@link #liveData}.
 */
public final class PrintFileRemovalObserver<T> implements d.n.u {
    public PrintFileRemovalObserver(UUID workId, d.n.r liveData) {
        this.workId = workId;
        this.liveData = liveData;
    }

    @Override
    public void a(Object value) {
        // The value must be a non-null List of Printer; a null element or a non-Printer element
        // throws before any match is found.
        List source = (List) value;
        Iterator iterator = source.iterator();
        Object candidate;
        // Stops at the first match, so later entries with the same id are ignored. An empty list,
        // or one without a match, leaves candidate null and posts nothing.
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (!h.x.d.l_2.a(((Printer) candidate).getId(), workId));
        Printer printer = (Printer) candidate;
        if (printer != null) {
            liveData.l(printer);
        }
    }
    public final UUID workId;
    public final d.n.r liveData;
}
