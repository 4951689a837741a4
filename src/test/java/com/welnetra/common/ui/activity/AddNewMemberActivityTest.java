package com.welnetra.common.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewMemberActivityTest {

    /** Opens the field screen AddNewMember starts for the row, types the text and saves; returns that screen. */
    private static AddMemberInformationActivity fill(AddNewMemberActivity wizard, int row, String text) {
        wizard.findViewById(row).performClick();
        Intent started = shadowOf(wizard).getNextStartedActivity();
        assertEquals(AddMemberInformationActivity.class.getName(), started.getComponent().getClassName());
        AddMemberInformationActivity field = Screens.open(AddMemberInformationActivity.class, "addNewUser", started.getIntExtra("addNewUser", 0));
        ((EditText) field.findViewById(R.id.et_name)).setText(text);
        field.findViewById(R.id.NavBar_RightText).performClick();
        if (field.isFinishing()) {
            shadowOf(wizard).receiveResult(started, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        }
        return field;
    }

    /** D22: the new member's nickname and phone, each typed on its own field screen, show on the wizard. */
    @Test
    public void typedFieldsShowOnTheWizard() {
        AddNewMemberActivity wizard = Screens.open(AddNewMemberActivity.class);
        fill(wizard, R.id.rl_add_nickname, "Grandma");
        fill(wizard, R.id.rl_add_phone, "13800000802");
        assertEquals("Grandma", ((TextView) wizard.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("13800000802", ((TextView) wizard.findViewById(R.id.tv_phone)).getText().toString());
    }

    /** An empty nickname or a malformed phone is refused on the field screen and nothing goes back. */
    @Test
    public void emptyNameAndBadPhoneAreRefused() {
        AddNewMemberActivity wizard = Screens.open(AddNewMemberActivity.class);
        assertFalse(fill(wizard, R.id.rl_add_nickname, "").isFinishing());
        assertFalse(fill(wizard, R.id.rl_add_phone, "12345").isFinishing());
        assertEquals(wizard.getString(R.string.phone_fomat_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) wizard.findViewById(R.id.tv_phone)).getText().toString());
    }

    /** D22: fingerprint and door-card rows open the capture screen for their kind. */
    @Test
    public void captureRowsOpenInformationCollection() {
        AddNewMemberActivity wizard = Screens.open(AddNewMemberActivity.class);
        wizard.findViewById(R.id.rl_fingerprint).performClick();
        Intent finger = shadowOf(wizard).getNextStartedActivity();
        wizard.findViewById(R.id.rl_door_card).performClick();
        Intent card = shadowOf(wizard).getNextStartedActivity();
        assertEquals(InformationCollectionActivity.class.getName(), finger.getComponent().getClassName());
        assertEquals(1, finger.getIntExtra("collection", 0));
        assertEquals(2, card.getIntExtra("collection", 0));
        Screens.open(InformationCollectionActivity.class, "collection", 1);
    }
}
