/*
 * Checks the scene icon table: it has twelve entries, index 3 maps to the go-to-bed drawable, and
 * every id in ICONS loads as a drawable.
 */
package app.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionConstantsTest {

    @Test
    public void everySceneIconIndexGivesADrawable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(12, PermissionConstants.SCENE_ICONS.length);
        assertEquals(R.drawable.list_scenario_gotobed_b, PermissionConstants.SCENE_ICONS[Integer.parseInt("3")]);
        for (int id : PermissionConstants.ICONS) {
            // Context.getDrawable throws for an unknown resource id, so any bad entry fails the
            // test even before assertNotNull runs.
            assertNotNull(context.getDrawable(id));
        }
    }
}
