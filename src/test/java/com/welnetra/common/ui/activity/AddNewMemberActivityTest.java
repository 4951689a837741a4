/*
 * Tests the new-member wizard, whose rows each start another screen. The fill helper acts for the
 * user on a field screen. Only when that screen finishes does it deliver the screen's result back
 * to the wizard, so a refused entry leaves the wizard's text unchanged. Other tests cover the
 * photo pick, crop and upload, checked through the saved profile preference. The last test covers
 * the capture screens opened by the fingerprint and door-card rows with their kind codes.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddNewMemberActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Opens the field screen AddNewMember starts for the row, types the text and saves; returns that screen. */
    private static AddMemberInformationActivity fill(AddNewMemberActivity wizard, int row, String text) {
        wizard.findViewById(row).performClick();
        Intent started = shadowOf(wizard).getNextStartedActivity();
        // Fails early if the row opened any screen other than the field screen.
        assertEquals(AddMemberInformationActivity.class.getName(), started.getComponent().getClassName());
        // The field screen is opened fresh, carrying only the addNewUser extra the wizard set,
        // which reads as 0 if it was absent.
        AddMemberInformationActivity field = Screens.open(AddMemberInformationActivity.class, "addNewUser", started.getIntExtra("addNewUser", 0));
        ((EditText) field.findViewById(R.id.et_name)).setText(text);
        field.findViewById(R.id.NavBar_RightText).performClick();
        // A field screen that refused its input stays open, so no result is delivered and the
        // wizard keeps its old text.
        if (field.isFinishing()) {
            shadowOf(wizard).receiveResult(started, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        }
        // Returning the field screen lets callers check whether it accepted the input by
        // finishing.
        return field;
    }

    /** The new member's nickname and phone, each typed on its own field screen, show on the wizard. */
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
        // The toast checked is the latest one, which comes from the refused phone number.
        assertEquals(wizard.getString(R.string.phone_fomat_error), ShadowToast.getTextOfLatestToast());
        // The phone label stays empty because the refused field screen sent nothing back.
        assertEquals("", ((TextView) wizard.findViewById(R.id.tv_phone)).getText().toString());
    }

    /** The new member's photo, picked and cropped, is uploaded and its upload reported to the cloud. */
    @Test
    public void croppedPhotoIsUploaded() throws Exception {
        cloud.login("13800000810");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        Screens.startUploader();
        AddNewMemberActivity wizard = Screens.open(AddNewMemberActivity.class);
        wizard.findViewById(R.id.camera_setting).performClick();
        wizard.pictureDialog.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(wizard).getNextStartedActivityForResult().intent;
        // The gallery is requested with ACTION_PICK and started for a result, which the test
        // answers with a media URI.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));

        // The system's crop writes its picture where it was asked to and returns it.
        Intent crop = shadowOf(wizard).getNextStartedActivityForResult().intent;
        // The crop request names its output file in EXTRA_OUTPUT. No crop app runs under
        // Robolectric, so the test writes a 200 by 200 PNG at that path itself.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // The crop result also carries the bitmap under the data extra.
        shadowOf(wizard).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The upload finishes asynchronously, so the test polls until the profile preference holds
        // the crop file's path.
        until(() -> out.getPath().equals(ProjectContext.preferences.getString("profile")));
    }

    /** Fingerprint and door-card rows open the capture screen for their kind. */
    @Test
    public void captureRowsOpenInformationCollection() {
        AddNewMemberActivity wizard = Screens.open(AddNewMemberActivity.class);
        wizard.findViewById(R.id.rl_fingerprint).performClick();
        Intent finger = shadowOf(wizard).getNextStartedActivity();
        wizard.findViewById(R.id.rl_door_card).performClick();
        Intent card = shadowOf(wizard).getNextStartedActivity();
        assertEquals(InformationCollectionActivity.class.getName(), finger.getComponent().getClassName());
        // Fingerprint is requested with collection 1 and door card with 2; a 0 would mean the
        // extra was missing.
        assertEquals(1, finger.getIntExtra("collection", 0));
        assertEquals(2, card.getIntExtra("collection", 0));
        // Opening the capture screen with kind 1 only checks that it starts without throwing;
        // nothing is asserted on it.
        Screens.open(InformationCollectionActivity.class, "collection", 1);
    }
}
