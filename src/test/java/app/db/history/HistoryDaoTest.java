/*
 * Exercises the Room print history through its suspend DAO methods, each driven to completion with
 * runBlocking. Two completed jobs for one printer are inserted, then read back grouped under that
 * printer. They are then filtered by time and printer id, and finally deleted by id and state. A
 * fresh database is created before each test and closed after it.
 */
package app.db.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import app.print.ui.PrinterInfo;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import printer.status.job.JobStateCode;
import sdk.model.PrinterJob;
import sdk.model.PrinterWithJobsResult;

/** The print history keeps finished jobs per printer (Room tables history_printer, history_job). */
@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    HistoryDatabase db;
    HistoryDaoImpl dao;
    final UUID printerId = UUID.randomUUID();
    final PrinterInfo printer = new PrinterInfo(printerId, "Office", URI.create("ipp://127.0.0.1:631/ipp/print"), null);

    @Before
    public void setUp() {
        db = HistoryDatabase.Companion.create(RuntimeEnvironment.getApplication(), null);
        dao = db.historyDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    <T> T run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block)
            throws InterruptedException {
        // Bridges Java to Kotlin suspend functions. The lambda receives the continuation and hands
        // it to the DAO call, and runBlocking blocks the test thread until that call returns its
        // result.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    /**
     * Every job gets a new random id but shares the printer, file and Completed state. Jobs
     * therefore differ only by id and by the time passed in.
     */
    PrinterJob job(long time) {
        return new PrinterJob(UUID.randomUUID(), printerId, "report.pdf", "content://docs/report.pdf",
                new JobStateCode.Completed(Collections.emptyList()), time);
    }

    @Test
    public void listsFinishedJobsAndClearingEmptiesThem() throws Exception {
        PrinterJob first = job(100);
        PrinterJob second = job(200);
        run((s, c) -> dao.insertPrinterWithJob(printer, first, c));
        run((s, c) -> dao.insertPrinterWithJob(printer, second, c));

        // With time 0 and an empty id array, one printer comes back holding both jobs. Per these
        // assertions, the empty array applies no printer filter.
        List<PrinterWithJobsResult> all = run((s, c) -> dao.getPrinterWithJobs(0, new UUID[0], c));
        assertEquals(1, all.size());
        assertEquals("Office", all.get(0).getPrinter().getName());
        assertEquals(2, all.get(0).getJobLists().size());
        // Filtering from time 100 for this printer puts the job stamped 200 first in its list. The
        // test does not check whether the job stamped 100 is also returned.
        List<PrinterWithJobsResult> later = run((s, c) -> dao.getPrinterWithJobs(100, new UUID[]{printerId}, c));
        assertEquals(second.getId(), later.get(0).getJobLists().get(0).getJobId());

        run((s, c) -> dao.deleteJobs(new UUID[]{first.getId(), second.getId()},
                new JobStateCode[]{new JobStateCode.Completed(Collections.emptyList())}, c));
        all = run((s, c) -> dao.getPrinterWithJobs(0, new UUID[0], c));
        // Deleting the jobs leaves the printer row in place: all.get(0) still exists, but its job
        // list is now empty.
        assertTrue(all.get(0).getJobLists().isEmpty());
    }
}
