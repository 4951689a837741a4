/*
 * A Robolectric test that follows the personal centre's gesture-password row into
 * GesturePasswordActivity and draws the same four-point pattern twice through
 * StartValidationActivityTest.draw. It then checks the pattern saved in the preferences, the
 * enabled flag and the message shown.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the personal centre, a pattern drawn twice becomes the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {

    @Test
    public void patternDrawnTwiceIsSaved() {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_gesture_password));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());

        GesturePasswordActivity gesture = Robolectric.buildActivity(GesturePasswordActivity.class, next).setup().get();
        // Points 4, 5, 8 and 7 are expected to be stored as "4587", joined in the order they were
        // drawn.
        StartValidationActivityTest.draw(gesture.lockerView, 4, 5, 8, 7);
        // The second, identical draw is the confirmation that the assertions below rely on.
        StartValidationActivityTest.draw(gesture.lockerView, 4, 5, 8, 7);
        assertEquals("4587", ProjectContext.preferences.getString("gesture_pwd_key"));
        assertTrue(ProjectContext.preferences.getBoolean("gesture_flg"));
        assertEquals("手势密码设置成功", ((TextView) gesture.findViewById(R.id.text_msg)).getText().toString());
    }
}
