/*
 * Checks that PatternValidator reads the pattern GestureManager saved after it was entered twice.
 * A different pattern is refused and the saved one accepted.
 */
package app.device.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PatternValidatorTest {

    @Test
    public void launchCheckAcceptsThePatternGestureManagerSavedAndRefusesAnother() {
        ProjectContext.appContext = RuntimeEnvironment.getApplication();
        GestureManager manager = new GestureManager();
        manager.verify(Arrays.asList(0, 1, 2, 5));
        manager.verify(Arrays.asList(0, 1, 2, 5));

        PatternValidator validator = new PatternValidator();
        validator.validate(Arrays.asList(0, 1, 2, 4));
        assertFalse(validator.isCorrect());
        // One wrong attempt does not set isLockedOut.
        assertFalse(validator.isLockedOut());

        validator.validate(Arrays.asList(0, 1, 2, 5));
        assertTrue(validator.isCorrect());
        // After the correct pattern, both isCorrect and isLockedOut are true, while isExpired
        // stays false.
        assertTrue(validator.isLockedOut());
        assertFalse(validator.isExpired());
    }
}
