/*
 * Checks that the recording screen turns its time extra into the time bar's position and that the
 * calendar button shows a CalendarDialog.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CalendarDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordActivityTest {

    /** The time given puts the time bar there, and the calendar button opens the calendar. */
    @Test
    public void theTimeBarStartsAtTheTimeGivenAndTheCalendarOpens() {
        CameraRecordActivity screen = open(CameraRecordActivity.class, "intent_string", "08:30:15");
        // The time bar counts seconds from midnight: 08:30:15 becomes 28800 + 1800 + 15 = 30615.
        assertEquals(8 * 3600 + 30 * 60 + 15, screen.timeScroll.getCurrentTime());
        screen.findViewById(R.id.record_video_calendar).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CalendarDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
