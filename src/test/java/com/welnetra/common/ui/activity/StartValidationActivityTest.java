/*
 * Checks that with the authorisation, not-first-run and gesture-lock flags stored and a pattern
 * saved, the splash screen starts the pattern lock screen, and drawing that pattern there starts
 * the learning centre. The draw helper turns cell indices of a 3×3 grid into touch points on the
 * locker view. It sends one down, then moves, then an up, and advances the main looper's simulated
 * clock so posted work runs. The lock activity is built from the very intent the splash started.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** With the gesture lock on, launch asks for the pattern; the saved one opens the learning centre. */
@RunWith(RobolectricTestRunner.class)
public class StartValidationActivityTest {

    /** Draws the cells with one finger as the user does, then waits for the locker to clear. */
    static void draw(PatternLockerView v, int... cells) {
        // The cell size is a third of the view's shorter side, so the grid is a square; a 900×1200
        // view gives cells of 300.
        float size = Math.min(v.getWidth(), v.getHeight()) / 3F;
        for (int i = 0; i < cells.length; i++) {
            // The offsets centre the square in the view, and the index picks a column (i % 3) and
            // a row (i / 3). In a 900×1200 view, cell 5 lands at x = 0 + 2.5·300 = 750 and y = 150
            // + 1.5·300 = 600.
            float x = (v.getWidth() - 3 * size) / 2 + (cells[i] % 3 + 0.5F) * size;
            float y = (v.getHeight() - 3 * size) / 2 + (cells[i] / 3 + 0.5F) * size;
            long now = SystemClock.uptimeMillis();
            // The first cell opens the gesture with ACTION_DOWN and every later cell is an
            // ACTION_MOVE; down time and event time are the same instant.
            MotionEvent e = MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            v.dispatchTouchEvent(e);
            // The same event, turned into ACTION_UP at the last cell's point, ends the gesture; a
            // one-cell pattern gets both a down and an up at one spot.
            if (i == cells.length - 1) {
                e.setAction(MotionEvent.ACTION_UP);
                v.dispatchTouchEvent(e);
            }
            // Recycling comes after every dispatch of this event, including the extra up.
            e.recycle();
        }
        // Runs tasks posted to the paused main looper within the next two seconds of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void savedPatternAtLaunchOpensTheLearningCentre() {
        ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        ProjectContext.preferences.putBoolean("gesture_flg", true);
        // The digits match the cells drawn below (0, 1, 2, 5), one digit per cell.
        ProjectContext.preferences.putString("gesture_pwd_key", "0125");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of simulated time let the splash's delayed work run; getNextStartedActivity
        // returns null until something has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartValidationActivity.class.getName(), next.getComponent().getClassName());

        // Passing the splash's own intent carries its extras into the lock screen.
        StartValidationActivity lock = Robolectric.buildActivity(StartValidationActivity.class, next).setup().get();
        draw(lock.patternLockerView, 0, 1, 2, 5);
        assertEquals(LearningCenterActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
