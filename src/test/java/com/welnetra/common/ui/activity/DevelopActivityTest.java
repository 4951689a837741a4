/*
 * Robolectric tests of the developer-options screen. Each test opens it with Screens.open, clicks
 * its views by id, and checks the result either in ProjectContext.preferences or in the latest
 * alert dialog. The second test writes both flags before opening the screen, so its switches
 * should start in the saved state.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DevelopActivityTest {

    /** The link-type switch is saved and the media library's version is shown. */
    @Test
    public void linkTypeIsSavedAndLibraryInfoShown() {
        DevelopActivity screen = open(DevelopActivity.class);
        // The click should turn the link-type switch on and store true under is_show_link_type.
        screen.findViewById(R.id.DevelopIsShowLinkTypeSwitch).performClick();
        assertTrue(ProjectContext.preferences.getBoolean("is_show_link_type"));

        screen.findViewById(R.id.DevelopAVLibInfo).performClick();
        // The version is read from the standard android.R.id.message view, so this only works
        // while the dialog keeps the default message layout.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(MediaNative.GetVersion(), message.getText().toString());
    }

    /** Switching developer options off clears the flag and closes; a new visit shows the saved link type. */
    @Test
    public void switchingDeveloperOptionsOffHidesThem() {
        // Both flags are stored before the screen opens because the switches' checked state is
        // checked straight after open.
        ProjectContext.preferences.putBoolean("is_show_develop", true);
        ProjectContext.preferences.putBoolean("is_show_link_type", true);
        DevelopActivity screen = open(DevelopActivity.class);
        assertTrue(screen.linkTypeSwitch.isChecked());
        assertTrue(screen.devSettingSwitch.isChecked());

        // Turning developer options off must store false under is_show_develop and also finish the
        // screen.
        screen.findViewById(R.id.DevelopSettingSwitch).performClick();
        assertFalse(ProjectContext.preferences.getBoolean("is_show_develop"));
        assertTrue(screen.isFinishing());
    }
}
