package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembeManagementActivityTest {

    /** Member management started by the host: its list stays empty (nothing loads it), and + opens the new-member wizard. */
    @Test
    public void opensAndAddStartsTheNewMemberWizard() {
        MembeManagementActivity screen = Screens.open(MembeManagementActivity.class);
        assertNull(screen.recycleView.getAdapter());
        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        assertEquals(AddNewMemberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
