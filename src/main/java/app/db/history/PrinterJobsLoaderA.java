/*
 * Loads printer rows and their job histories in one read transaction. The cursor is read twice:
 * the first pass collects each distinct printer id into a map of empty lists, fetchJobLists on the
 * DAO fills those lists, and the second pass builds one PrinterWithJobs per row from the row's
 * columns and its filled list. The query is released in the finally block, so each instance serves
 * a single call.
 */
package app.db.history;

import android.database.Cursor;

import androidx.collection.ArrayMap;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

public class PrinterJobsLoaderA implements Callable {
    public final HistoryDaoImpl database;
    public final androidx.room.RoomSQLiteQuery query;

    public PrinterJobsLoaderA(HistoryDaoImpl database, androidx.room.RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Object call() {
        PrinterInfo printerInfo;
        this.database.db.beginTransaction();
        try {
            // The true flag asks DBUtil for a cursor that is safe to read fully inside this
            // transaction.
            Cursor cursor = androidx.room.util.DBUtil.query(this.database.db, this.query, true, null);
            try {
                int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "printer_id");
                int nameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "printer_name");
                int uriIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "printer_uri");
                // Each lookup throws if the query lacks that column, before any row is read.
                int imageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "printer_img");
                // Map every printer id to a job list before loading the related jobs
                ArrayMap<String, ArrayList<PrinterJobInfo>> jobListsByPrinterId = new ArrayMap<>();
                while (cursor.moveToNext()) {
                    String printerId = cursor.getString(idIndex);
                    // Several rows with one id share a single list, so that printer's jobs are
                    // fetched only once.
                    if (jobListsByPrinterId.get(printerId) == null) {
                        jobListsByPrinterId.put(printerId, new ArrayList<>());
                    }
                }
                // Rewinds to before the first row so the second loop starts again at row 0.
                cursor.moveToPosition(-1);
                this.database.fetchJobLists(jobListsByPrinterId);
                ArrayList result = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    // A row with all four printer columns null yields a null printer rather than a
                    // PrinterInfo.
                    if (cursor.isNull(idIndex) && cursor.isNull(nameIndex) && cursor.isNull(uriIndex) && cursor.isNull(imageIndex)) {
                        printerInfo = null;
                    } else {
                        // A malformed id makes UUID.fromString throw, and the transaction then
                        // ends without being marked successful.
                        UUID id = UUID.fromString(cursor.getString(idIndex));
                        String name = cursor.getString(nameIndex);
                        URI uri = URI.create(cursor.getString(uriIndex));
                        String imageUri = cursor.getString(imageIndex);
                        printerInfo = new PrinterInfo(id, name, uri, imageUri);
                    }
                    ArrayList<PrinterJobInfo> jobLists = jobListsByPrinterId.get(cursor.getString(idIndex));
                    // Uses an empty list when the id has no map entry, so PrinterWithJobs never
                    // gets a null list from here.
                    if (jobLists == null) {
                        jobLists = new ArrayList<>();
                    }
                    result.add(new PrinterWithJobs(printerInfo, jobLists));
                }
                this.database.db.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                // The pooled query is released after the cursor closes, even on failure.
                this.query.release();
            }
        } finally {
            this.database.db.endTransaction();
        }
    }
}
