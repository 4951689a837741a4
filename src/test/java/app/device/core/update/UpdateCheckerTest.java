/*
 * Sets the installed app to version name 2.3.1 and version code 23, then checks which server
 * version strings count as newer.
 */
package app.device.core.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void newerOnlyWhenTheServerVersionIsAbove() {
        Application app = RuntimeEnvironment.getApplication();
        ProjectContext.appContext = app;
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.3.1";
        info.setLongVersionCode(23);

        assertTrue(UpdateChecker.hasNewVersion("2.10.0"));
        assertTrue(UpdateChecker.hasNewVersion("2.3.1.1"));
        assertFalse(UpdateChecker.hasNewVersion("2.3.1"));
        assertFalse(UpdateChecker.hasNewVersion("2.2.9"));
        // A bare number is compared with version code 23, so 24 is newer and 23 is not. An empty
        // string is never newer.
        assertTrue(UpdateChecker.hasNewVersion("24"));
        assertFalse(UpdateChecker.hasNewVersion("23"));
        assertFalse(UpdateChecker.hasNewVersion(""));
    }
}
