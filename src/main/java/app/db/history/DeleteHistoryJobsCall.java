/*
 * Deletes the history_job rows whose job id is in one given array and whose status code is in
 * another, as a Callable to run later. call builds a DELETE with one IN placeholder per array
 * element, binds the ids and then the codes on a compiled statement, and runs it in a transaction
 * on the DAO's shared db. It returns Unit.INSTANCE once the delete commits.
 */
package app.db.history;

import app.device.util.FileUtil;
import kotlin.Unit;
import printer.status.job.JobStateCode;

import java.util.UUID;
import java.util.concurrent.Callable;

public class DeleteHistoryJobsCall implements Callable {
    public final HistoryDaoImpl database;
    public final UUID[] jobIds;
    public final JobStateCode[] jobStatusInfos;

    public DeleteHistoryJobsCall(HistoryDaoImpl database, UUID[] jobIds, JobStateCode[] jobStatusInfos) {
        this.database = database;
        this.jobIds = jobIds;
        this.jobStatusInfos = jobStatusInfos;
    }

    @Override
    public Object call() {
        StringBuilder builder = androidx.room.util.StringUtil.newStringBuilder();
        builder.append("Delete FROM history_job WHERE job_id IN (");
        int length = this.jobIds.length;
        androidx.room.util.StringUtil.appendPlaceholders(builder, length);
        builder.append(") AND job_status_info IN (");
        androidx.room.util.StringUtil.appendPlaceholders(builder, this.jobStatusInfos.length);
        builder.append(")");
        androidx.sqlite.db.SupportSQLiteStatement statement = this.database.db.compileStatement(builder.toString());
        // Job ids take the first placeholders, the status codes follow them
        int index = 1;
        for (UUID uuid : this.jobIds) {
            // A null UUID converts to null and is bound as SQL NULL, which an IN list never
            // matches, so that id deletes nothing.
            String jobIdText = this.database.converter.uuidToString(uuid);
            if (jobIdText == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, jobIdText);
            }
            index++;
        }
        // Status binding starts right after the last id slot: with 2 ids and 3 codes, ids fill 1
        // and 2 and codes fill 3, 4 and 5.
        int statusIndex = length + 1;
        for (JobStateCode jobStateCode : this.jobStatusInfos) {
            // Rows are matched on the numeric code from getCode, not on the enum name.
            statement.bindLong(statusIndex, jobStateCode.getCode());
            statusIndex++;
        }
        this.database.db.beginTransaction();
        try {
            // If the delete throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // the transaction back.
            statement.executeUpdateDelete();
            this.database.db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // The nested finally closes the statement even when endTransaction itself throws.
            try {
                this.database.db.endTransaction();
            } finally {
                FileUtil.closeQuietly(statement);
            }
        }
    }
}
