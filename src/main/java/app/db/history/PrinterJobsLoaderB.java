package app.db.history;

import android.database.Cursor;

import androidx.collection.ArrayMap;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Builds one PrinterWithJobs per cursor row, pairing the printer columns with the job list held
 * for that row's printer id.
 */
public class PrinterJobsLoaderB implements Callable {
    public final HistoryDaoImpl database;
    public final d.t.n_2 query;

    public PrinterJobsLoaderB(HistoryDaoImpl database, d.t.n_2 query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Object call() {
        PrinterInfo printerInfo;
        this.database.db.c();
        try {
            Cursor cursor = d.t.u.c_2.b(this.database.db, this.query, true, null);
            try {
                int idIndex = d.t.u.b_2.c(cursor, "printer_id");
                int nameIndex = d.t.u.b_2.c(cursor, "printer_name");
                int uriIndex = d.t.u.b_2.c(cursor, "printer_uri");
                int imageIndex = d.t.u.b_2.c(cursor, "printer_image");
                // Map every printer id to a job list before loading the related jobs
                ArrayMap<String, ArrayList<HistoryJob>> jobListsByPrinterId = new ArrayMap<>();
                // First pass gathers distinct printer ids only; duplicate ids share one list, and
                // a null id is a key as well.
                while (cursor.moveToNext()) {
                    String string = cursor.getString(idIndex);
                    if (jobListsByPrinterId.get(string) == null) {
                        jobListsByPrinterId.put(string, new ArrayList<>());
                    }
                }
                // Rewind, or the second loop would begin after the last row and produce an empty
                // result.
                cursor.moveToPosition(-1);
                this.database.fetchJobLists(jobListsByPrinterId);
                ArrayList result = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    // A null printer comes only from a row with all four columns null; a partly
                    // null or malformed id or URI throws.
                    if (cursor.isNull(idIndex) && cursor.isNull(nameIndex) && cursor.isNull(uriIndex) && cursor.isNull(imageIndex)) {
                        printerInfo = null;
                    } else {
                        UUID id = UUID.fromString(cursor.getString(idIndex));
                        String name = cursor.getString(nameIndex);
                        URI uri = URI.create(cursor.getString(uriIndex));
                        URI imageUri = URI.create(cursor.getString(imageIndex));
                        printerInfo = new PrinterInfo(id, name, uri, imageUri);
                    }
                    ArrayList<HistoryJob> jobLists = jobListsByPrinterId.get(cursor.getString(idIndex));
                    // Keeps every entry's job list non-null.
                    if (jobLists == null) {
                        jobLists = new ArrayList<>();
                    }
                    result.add(new PrinterWithJobs(printerInfo, jobLists));
                }
                this.database.db.t();
                return result;
            } finally {
                cursor.close();
                this.query.w();
            }
        } finally {
            this.database.db.g();
        }
    }
}
