/*
 * Checks that BootPageActivity, after five seconds of main-looper time, has not finished itself
 * and has started no other screen.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootPageActivityTest {

    /** The empty boot page opens, stays and leads nowhere. */
    @Test
    public void bootPageOpensAndDoesNothing() {
        BootPageActivity screen = open(BootPageActivity.class);
        // idleFor moves the main looper's clock forward five seconds, running every task posted
        // with a delay up to then, so a delayed redirect within that time would show.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
