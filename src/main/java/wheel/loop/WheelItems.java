/*
 * Supplies the string lists for wheel pickers: zero-padded calendar fields, numeric ranges, fixed
 * code lists and a resource-backed title list. getStyleItems maps integer style codes to these
 * builders. Only style 16 uses the float range arguments and only style 7 uses the Context.
 */
package wheel.loop;

import android.content.Context;

import com.welnetra.common.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WheelItems {

    /**
     * Always "01" to "31", with no check against month length.
     */
    public static List<String> getDays() {
        List<String> items = new ArrayList<>();
        int i = 1;

        while (i <= 31) {

            items.add(String.format("%02d", new Object[]{
                Integer.valueOf(i)
            }));

            i++;
        }

        return items;
    }

    /**
     * "00" to "23".
     */
    public static List<String> getHours() {
        List<String> items = new ArrayList<>();
        int i = 0;

        while (i < 24) {

            items.add(String.format("%02d", new Object[]{
                Integer.valueOf(i)
            }));

            i++;
        }

        return items;
    }

    /**
     * "00" to "59".
     */
    public static List<String> getMinutes() {
        List<String> items = new ArrayList<>();
        int i = 0;

        while (i < 60) {

            items.add(String.format("%02d", new Object[]{
                Integer.valueOf(i)
            }));

            i++;
        }

        return items;
    }

    /**
     * "01" to "12".
     */
    public static List<String> getMonths() {
        List<String> items = new ArrayList<>();
        int i = 1;

        while (i <= 12) {

            items.add(String.format("%02d", new Object[]{
                Integer.valueOf(i)
            }));

            i++;
        }

        return items;
    }

    /**
     * Starts from Float.toString values in BigDecimal, so the steps add exactly; from 0.5 to 1.5
     * by 0.25 gives "0.5", "0.75", "1", "1.25", "1.5". The upper bound is inclusive, and output
     * keeps at most two decimals, rounded half up. step must be positive whenever from is not
     * above to, or the loop does not end.
     */
    public static List<String> getFloatRange(float from, float to, float step) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        List<String> items = new ArrayList<>();
        BigDecimal i = new BigDecimal(Float.toString(from));
        BigDecimal end = new BigDecimal(Float.toString(to));
        BigDecimal inc = new BigDecimal(Float.toString(step));

        while (i.compareTo(end) <= 0) {

            items.add(decimalFormat.format(i));

            i = i.add(inc);
        }

        return items;
    }

    /**
     * The upper bound is exclusive: (0, 101) gives "0" to "100".
     */
    public static List<String> getIntRange(int from, int to) {
        List<String> items = new ArrayList<>();
        int i = from;

        while (i < to) {

            items.add(String.valueOf(i));

            i++;
        }

        return items;
    }

    /**
     * From 1 up to limit − 1, so 17 gives "1" to "16".
     */
    public static List<String> getNumbersBelow(int limit) {
        List<String> items = new ArrayList<>();
        int i = 1;

        while (i < limit) {

            items.add(String.valueOf(i));

            i++;
        }

        return items;
    }

    /**
     * Fourteen fixed codes in a fixed order.
     */
    public static List<String> getBloodTypes() {
        List<String> items = new ArrayList<>();
        items.add("A0");
        items.add("A1");
        items.add("A2");
        items.add("A3");
        items.add("A4");
        items.add("A5");
        items.add("A6");
        items.add("B0");
        items.add("B1");
        items.add("B2");
        items.add("B3");
        items.add("B4");
        items.add("B5");
        items.add("B6");
        return items;
    }

    /**
     * Five fixed ranges, the first spanning the whole day.
     */
    public static List<String> getTimeSlots() {
        List<String> items = new ArrayList<>();
        items.add("00:00\u201324:00");
        items.add("00:00\u201306:00");
        items.add("06:00\u201312:00");
        items.add("12:00\u201318:00");
        items.add("18:00\u201324:00");
        return items;
    }

    /**
     * Keeps multiples of five up to limit inclusive: 30 gives six entries, "5" to "30", and 120
     * gives 24.
     */
    public static List<String> getMultiplesOfFive(int limit) {
        List<String> items = new ArrayList<>();
        int i = 1;

        while (i <= limit) {

            if (i % 5 == 0)
                items.add(String.valueOf(i));

            i++;
        }

        return items;
    }

    /**
     * Copies the calendar_title string array resource in order.
     */
    public static List<String> getCalendarTitles(Context context) {
        List<String> items = new ArrayList<>();

        for (String title : context.getResources().getStringArray(R.array.calendar_title)) {
            items.add(title);
        }

        return items;
    }

    /**
     * Counts in hundreds: 5 gives "100" to "500".
     */
    public static List<String> getHundreds(int limit) {
        List<String> items = new ArrayList<>();
        int i = 1;

        while (i <= limit) {
            items.add(String.valueOf(i * 100));
            i++;
        }

        return items;
    }

    /**
     * 1970 to 2100 inclusive, 131 entries.
     */
    public static List<String> getYears() {
        List<String> items = new ArrayList<>();
        int i = 1970;

        while (i <= 2100) {
            items.add(Integer.toString(i));
            i++;
        }

        return items;
    }

    /**
     * Style 6, and any value outside 1 to 17, ends in IllegalArgumentException.
     */
    public static List<String> getStyleItems(Context context, int style, float from, float to, float step)

    {
        if (style == 1)
            return getHours();

        if (style == 2)
            return getMinutes();

        if (style == 3)
            return getYears();

        if (style == 4)
            return getMonths();

        if (style == 5)
            return getDays();

        if (style == 7)
            return getCalendarTitles(context);

        if (style == 8)
            return getNumbersBelow(17);

        if (style == 9)
            return getMultiplesOfFive(120);

        if (style == 11)
            return getMultiplesOfFive(30);

        if (style == 10)
            return getHundreds(5);

        if (style == 12)
            return getIntRange(0, 101);

        // Gives -10 to 55.
        if (style == 13)
            return getIntRange(-10, 56);

        // Gives 1 to 99.
        if (style == 14)
            return getIntRange(1, 100);

        if (style == 16)
            return getFloatRange(from, to, step);

        if (style == 15)
            return getTimeSlots();

        // Reached only after every other code is checked, so anything but 17 here throws.
        if (style != 17)
            throw new IllegalArgumentException("style is illegal");
        else

            return getBloodTypes();
    }
}
