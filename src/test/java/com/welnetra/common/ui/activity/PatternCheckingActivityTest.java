/*
 * Robolectric test that switches the gesture lock on in preferences with a stored pattern, then
 * taps the personal centre's gesture row and checks that the pattern check opens. It then draws
 * the stored pattern on the check screen and checks that the gesture editor opens with the change
 * extra set to 1.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With the lock set, the personal centre first checks the old pattern, then opens the editor to change it. */
@RunWith(RobolectricTestRunner.class)
public class PatternCheckingActivityTest {

    @Test
    public void oldPatternOpensTheGestureEditorInChangeMode() {
        ProjectContext.preferences.putBoolean("gesture_flg", true);
        ProjectContext.preferences.putString("gesture_pwd_key", "0125");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The shared tap helper waits a second first, because the centre ignores taps closer than
        // half a second.
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_gesture_password));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(PatternCheckingActivity.class.getName(), next.getComponent().getClassName());

        PatternCheckingActivity check = Robolectric.buildActivity(PatternCheckingActivity.class, next).setup().get();
        StartValidationActivityTest.draw(check.patternLockerView, 0, 1, 2, 5);
        Intent edit = shadowOf(check).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), edit.getComponent().getClassName());
        // The default of 0 makes a missing change extra fail the check.
        assertEquals(1, edit.getIntExtra("change", 0));
    }
}
