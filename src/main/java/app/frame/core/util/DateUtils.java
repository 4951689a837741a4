package app.frame.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times in the device's zone. A time given as a number (or numeric text) is epoch
 * milliseconds, or epoch seconds when it has at most 10 digits; other text is read as
 * "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"). Text that cannot be read gives 0 / "".
 */
public class DateUtils {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    /** The longest range a time window may span. */
    public static final long MAX_RANGE_MILLIS = 365L * 24 * 3600 * 1000;

    private static SimpleDateFormat formatter(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** The time as a Date, or null when it cannot be read. */
    public static Date toDate(Object time) {
        if (time == null) return null;
        if (time instanceof Date) return (Date) time;
        String text = String.valueOf(time).trim();
        if (time instanceof Number || text.matches("\\d+")) {
            long value = time instanceof Number ? ((Number) time).longValue() : Long.parseLong(text);
            return new Date(text.length() <= 10 ? value * 1000 : value);
        }
        Date date = parseDate(text, DATE_TIME);
        return date != null ? date : parseDate(text, DATE);
    }

    private static Date parseDate(String text, String pattern) {
        try {
            return formatter(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Object time, String pattern) {
        Date date = toDate(time);
        return date == null ? "" : formatter(pattern).format(date);
    }

    public static String formatDate(Object time, String pattern) { return format(time, pattern); }

    public static String formatTime(Object time, String pattern) { return format(time, pattern); }

    /** The time of day, "HH:mm:ss". */
    public static String formatTime(Object time) { return format(time, "HH:mm:ss"); }

    /** The day as "yyyy-MM-dd " (with the space before a time); month is 1-based. */
    public static String formatDate(String year, String month, String day) {
        return String.format(Locale.US, "%s-%02d-%02d ", year, Integer.parseInt(month.trim()), Integer.parseInt(day.trim()));
    }

    public static String buildDatePrefix(String year, String month, String day) { return formatDate(year, month, day); }

    /** A length in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatDuration(Object millis) {
        long total;
        try {
            total = Long.parseLong(String.valueOf(millis).trim()) / 1000;
        } catch (NumberFormatException e) {
            return "";
        }
        long h = total / 3600, m = total % 3600 / 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Epoch milliseconds of the text read with the pattern, 0 when it cannot be read. */
    public static long parse(String text, String pattern) {
        Date date = text == null ? null : parseDate(text, pattern);
        return date == null ? 0 : date.getTime();
    }

    public static long parseToMillis(String text, String pattern) { return parse(text, pattern); }

    public static long parseTime(String text, String pattern) { return parse(text, pattern); }

    /** Epoch milliseconds of "yyyy-MM-dd HH:mm:ss". */
    public static long toMillis(CharSequence dateTime) { return parse(String.valueOf(dateTime), DATE_TIME); }

    /** Epoch seconds of "yyyy-MM-dd HH:mm:ss". */
    public static long toSeconds(CharSequence dateTime) { return toMillis(dateTime) / 1000; }

    public static long toTimestamp(CharSequence dateTime) { return toSeconds(dateTime); }

    /** Epoch seconds of the text read with the pattern, as the one-argument form gives. */
    public static long toTimestamp(CharSequence text, String pattern) { return parse(String.valueOf(text), pattern) / 1000; }

    public static long parseTimestamp(CharSequence dateTime) { return toSeconds(dateTime); }

    /** The second of the day (0..86399) at the epoch milliseconds. */
    public static int toSecondOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    public static int toSeconds(long millis) { return toSecondOfDay(millis); }

    /** Epoch seconds of 23:59:59 on the day (month 1-based). */
    public static long getEndSeconds(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 23, 59, 59);
        return c.getTimeInMillis() / 1000;
    }

    /** Whole days from the time's day back to today: 0 today, 1 yesterday; -1 when it cannot be read. */
    public static int getDayDiff(Object time) {
        Date date = toDate(time);
        if (date == null) return -1;
        Calendar day = startOfDay(date);
        Calendar today = startOfDay(new Date());
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        return (int) Math.round(diff / (24 * 3600 * 1000.0));
    }

    public static int daysBefore(Object time) { return getDayDiff(time); }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Whether the day (month 1-based) is after today. */
    public static boolean isFutureDate(String year, String month, String day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
        return c.after(startOfDay(new Date()));
    }

    public static boolean isRangeTooLong(long begin, long end) { return end - begin > MAX_RANGE_MILLIS; }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static long currentTimeMillis() { return System.currentTimeMillis(); }

    /** Today as "yyyy-MM-dd". */
    public static String today() { return format(new Date(), DATE); }

    public static String getToday() { return today(); }

    public static String getCurrentDate() { return today(); }

    public static String getDate() { return today(); }

    public static String getYear() { return String.valueOf(Calendar.getInstance().get(Calendar.YEAR)); }

    /** This month, 1-based. */
    public static String getMonth() { return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1); }

    public static String getDay() { return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)); }

    public static String currentYear() { return getYear(); }

    public static String currentMonth() { return getMonth(); }

    public static String currentDay() { return getDay(); }
}
