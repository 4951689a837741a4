/*
 * Checks DateUtils' parsing and formatting against fixed instants, with the default time zone
 * pinned to UTC around each test so the expected wall-clock strings hold on any machine.
 */
package app.frame.core.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DateUtils' formats, in a fixed zone. */
public class DateUtilsTest {
    private TimeZone saved;

    @Before
    public void utc() {
        // The current zone is saved before it is replaced so the After step can put it back for
        // later tests in the same JVM.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void secondsMillisAndTextAreTheSameTime() {
        assertEquals("2023-11-14 22:13", DateUtils.format("1700000000", "yyyy-MM-dd HH:mm"));
        assertEquals("2023-11-14 22:13", DateUtils.format(1700000000000L, "yyyy-MM-dd HH:mm"));
        assertEquals("22:13", DateUtils.formatTime("2023-11-14 22:13:20", "HH:mm"));
        assertEquals("", DateUtils.format("not a date", "HH:mm"));
    }

    @Test
    public void dayPrefixAndTimestamps() {
        assertEquals("2024-03-05 ", DateUtils.formatDate("2024", "3", "5"));
        assertEquals(1709596800L, DateUtils.toSeconds(DateUtils.buildDatePrefix("2024", "03", "05") + "00:00:00"));
        // 1709683199 is the day's start, 1709596800, plus 86399 seconds: the last second of 5
        // March.
        assertEquals(1709683199L, DateUtils.getEndSeconds(2024, 3, 5));
        // 3661000 ms past midnight is 1 h, 1 min and 1 s, so 3661 seconds into the day.
        assertEquals(3600 + 60 + 1, DateUtils.toSecondOfDay(1709596800000L + 3661000L));
    }

    @Test
    public void durations() {
        // 65000 ms, under an hour, shows minutes and seconds; 3600000 ms, a full hour, adds the
        // hours field.
        assertEquals("01:05", DateUtils.formatDuration(65000L));
        assertEquals("01:00:00", DateUtils.formatDuration("3600000"));
    }
}
