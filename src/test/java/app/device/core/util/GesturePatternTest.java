/*
 * Covers setting and checking an unlock gesture. GestureManager refuses a three-point pattern and
 * takes a four-point one as the first entry. A repeat of that first entry then saves it as digits
 * under gesture_pwd_key and sets gesture_flg. PatternModel matches input against the saved key and
 * counts wrong tries.
 */
package app.device.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GesturePatternTest {

    @Before
    public void setUp() {
        ProjectContext.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingKeepsTheRepeatedPatternAndRefusesAnother() {
        GestureManager manager = new GestureManager();
        // Three points are refused, while the four-point pattern on the next call is accepted.
        manager.verify(Arrays.asList(0, 1, 2));
        assertFalse(manager.isValid());

        manager.verify(Arrays.asList(0, 1, 2, 5));
        assertTrue(manager.isValid());
        assertFalse(manager.isUnlocked());

        // A different second pattern is refused and does not unlock. The first pattern stays
        // pending, since repeating it next unlocks and saves "0125".
        manager.verify(Arrays.asList(0, 1, 2, 5, 8));
        assertFalse(manager.isValid());
        assertFalse(manager.isUnlocked());

        manager.verify(Arrays.asList(0, 1, 2, 5));
        assertTrue(manager.isUnlocked());
        assertEquals("0125", ProjectContext.preferences.getString("gesture_pwd_key"));
        assertTrue(ProjectContext.preferences.getBoolean("gesture_flg"));
    }

    @Test
    public void checkingAcceptsTheSavedPatternAndInvalidatesAfterFiveWrongOnes() {
        // The pattern is saved directly as the digit string, the same form GestureManager writes.
        ProjectContext.preferences.putString("gesture_pwd_key", "0125");
        PatternModel model = new PatternModel();
        model.setPattern(Arrays.asList(0, 1, 2, 5));
        assertTrue(model.isMatched());
        assertTrue(model.shouldChangePassword());

        // Four misses leave the password valid. The fifth consecutive miss makes isPasswordInvalid
        // true.
        for (int i = 0; i < 4; i++) {
            model.setPattern(Arrays.asList(0, 1, 2, 4));
            assertFalse(model.isMatched());
            assertFalse(model.isPasswordInvalid());
        }
        model.setPattern(Arrays.asList(0, 1, 2, 4));
        assertTrue(model.isPasswordInvalid());
    }
}
