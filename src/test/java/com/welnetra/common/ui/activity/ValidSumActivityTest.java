/*
 * Checks the count ValidSumActivity hands back under SUM. After several taps only the last one
 * counts, and leaving without a tap gives 4; the nav bar's left item and the back key both set the
 * result.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidSumActivityTest {

    /** The count tapped last goes back as SUM when the user leaves. */
    @Test
    public void tappedCountIsReturned() {
        ValidSumActivity screen = Screens.open(ValidSumActivity.class);
        screen.findViewById(R.id.tv_one).performClick();
        screen.findViewById(R.id.tv_three).performClick();
        screen.findViewById(R.id.NavBar_LeftFirst).performClick();
        assertTrue(screen.isFinishing());
        // getIntExtra falls back to 0, so a missing SUM fails here instead of passing.
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("SUM", 0));
    }

    /** Leaving without a tap returns unlimited (4). */
    @Test
    public void untouchedScreenReturnsUnlimited() {
        ValidSumActivity screen = Screens.open(ValidSumActivity.class);
        screen.onBackPressed();
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("SUM", 0));
    }
}
