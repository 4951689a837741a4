/*
 * Tests the ID-photo screen that submits a real-name application. Before each test, open() sets a
 * fresh cos.dir, logs in, waits for the uploader's config and starts the screen with name, ID
 * number and phone extras. photo() takes one slot through the photo dialog, a gallery result, a
 * JPEG the test writes at photoPath and the crop result; each upload then sets frontPhotoUrl,
 * backPhotoUrl or holdPhotoUrl. One test submits all three photos and checks the cloud's stored
 * card, the auth status and that the live home opens; the other taps submit with only the front
 * photo and expects a toast and nothing stored.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.welnetra.common.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.device.api.CloudUploader;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class UploadPaperworkActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Rebuilt by open() before each test and used by photo() and both tests.
     */
    private UploadPaperworkActivity screen;

    @Before
    public void open() throws Exception {
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        cloud.login("13800000335");
        CloudUploader.getInstance().initCloud(RuntimeEnvironment.getApplication());
        until(() -> CloudUploader.getInstance().cosService != null); // its config has come: an upload before it is dropped
        Intent fromInfo = new Intent(RuntimeEnvironment.getApplication(), UploadPaperworkActivity.class) // as PersonalInformation opens it
                .putExtra("REAL_NAME", "Li Lei").putExtra("IDENTITY_CARD", "11010519491231002X").putExtra("PHONE", "13800000335");
        // These extras are what gets submitted: the first test expects the cloud's card to carry
        // the name given here.
        screen = Robolectric.buildActivity(UploadPaperworkActivity.class, fromInfo).setup().get();
    }

    /** Picks a photo from the gallery for the slot tapped; the crop app writes the cropped picture where it was told. */
    private void photo(int slot) throws Exception {
        screen.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picture is written at photoPath as the screen set it after the gallery result; each
        // test waits for one slot's URL before starting the next, so each upload is finished
        // before the next picture is written.
        try (FileOutputStream out = new FileOutputStream(screen.photoPath)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Three ID photos are uploaded and submitted with the name, ID number and phone; the live home follows. */
    @Test
    public void threePhotosAreSubmitted() throws Exception {
        photo(R.id.ll_photo_front);
        until(() -> screen.frontPhotoUrl != null);
        photo(R.id.ll_Reverse_photo);
        until(() -> screen.backPhotoUrl != null);
        photo(R.id.ll_selfie_photo);
        until(() -> screen.holdPhotoUrl != null);
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the pickers
        // After the drain loop above, the start read next can only be the one this tap makes.
        screen.findViewById(R.id.start_live).performClick();

        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(LiveBroadcastActivity.class.getName(), next[0].getComponent().getClassName());
        Map<?, ?> card = ((List<Map<?, ?>>) cloud.call("list/id_card").get("data")).get(0);
        assertEquals("Li Lei", card.get("real_name"));
        // The handheld photo must be stored exactly as its uploaded URL, while the front photo is
        // only checked for a path fragment.
        assertEquals(screen.holdPhotoUrl, card.get("handheld"));
        assertTrue(String.valueOf(card.get("id_front")).contains("User/IDCard/front_photo_"));
        assertEquals("1", cloud.call("requestAuthStatus").get("auth")); // under review
    }

    /** Without the back of the card nothing is submitted and the user is told which photo is missing. */
    @Test
    public void missingBackPhotoIsNamed() throws Exception {
        photo(R.id.ll_photo_front);
        until(() -> screen.frontPhotoUrl != null);
        // The refusal is checked without waiting, so the toast must be shown within the tap
        // itself, and the cloud must hold no card afterwards.
        screen.findViewById(R.id.start_live).performClick();
        assertEquals(screen.getString(R.string.back_idCard_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) cloud.call("list/id_card").get("data")).isEmpty());
    }
}
