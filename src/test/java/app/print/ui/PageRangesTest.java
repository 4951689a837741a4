/*
 * Checks the page range helpers in PrintUtilsKt: toRanges parses user text into sorted, merged
 * IntRange lists or null, mergeRanges joins overlapping and adjacent ranges, and the odd and even
 * helpers list pages up to a page count.
 */
package app.print.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom page range "1-3,5" and its kin, parsed and merged as the print screen does. */
@RunWith(RobolectricTestRunner.class)
public class PageRangesTest {
    /**
     * Pairs consecutive numbers into ranges and drops an odd last number; ranges(1, 3, 5, 5) is
     * 1..3 and 5..5.
     */
    static List<IntRange> ranges(int... bounds) {
        IntRange[] list = new IntRange[bounds.length / 2];
        for (int i = 0; i < list.length; i++) list[i] = new IntRange(bounds[2 * i], bounds[2 * i + 1]);
        return Arrays.asList(list);
    }

    @Test
    public void parsesGoodInput() {
        assertEquals(ranges(1, 3, 5, 5), PrintUtilsKt.toRanges("1-3,5"));
        // A full-width dash and comma are accepted and spaces ignored, and 1-3 joins 4-6 as
        // adjacent, giving 1-6.
        assertEquals(ranges(1, 6), PrintUtilsKt.toRanges("4－6， 1-3"));
        assertEquals(ranges(1, 4), PrintUtilsKt.toRanges("-4"));
        assertEquals(ranges(2, 7), PrintUtilsKt.toRanges("7-2"));
    }

    @Test
    public void rejectsBadInput() {
        assertNull(PrintUtilsKt.toRanges("1-3;5"));
        assertNull(PrintUtilsKt.toRanges("a"));
        assertNull(PrintUtilsKt.toRanges(" "));
    }

    @Test
    public void mergesOverlappingAndAdjacentRanges() {
        // The reversed 3-1 is taken as 1-3 and joins 4-6 into 1-6 while 9 stays apart; in the
        // second case 5-6 and 1-3 stay apart because page 4 lies between them.
        assertEquals(ranges(1, 6, 9, 9), PrintUtilsKt.mergeRanges(ranges(4, 6, 9, 9, 3, 1)));
        assertEquals(ranges(1, 3, 5, 6), PrintUtilsKt.mergeRanges(ranges(5, 6, 1, 3)));
    }

    @Test
    public void oddAndEvenPages() {
        assertEquals("1,3,5", PrintUtilsKt.oddRangeString(5));
        // Seven pages give the even pages up to 6.
        assertEquals("2,4,6", PrintUtilsKt.evenRangeString(7));
    }
}
