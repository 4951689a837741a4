/*
 * Robolectric tests for the personal centre: showing account values, replacing the avatar from the
 * gallery or the camera, and logging out. Each avatar test logs in, starts the uploader and walks
 * the picker dialog with tap. It hands the gallery's or camera's result back by hand and lets
 * Screens.crop finish the crop. It then waits until the saved profile path equals the crop's
 * output. The logout test confirms the alert and checks the next screen, the cleared token and the
 * kept mobile number.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.run.CloudRule;

/** The account at a glance, a new avatar from the gallery, logging out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A tap after the user's pause (the screen ignores taps less than half a second apart). */
    static void tap(View v) {
        // Idling the main looper for a second moves the clock past the half-second guard and runs
        // anything already posted, so the click is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    @Test
    public void showsNicknamePhoneAndGestureState() {
        ProjectContext.preferences.putString("nickname", "Ann");
        ProjectContext.preferences.putString("mobile", "13800000015");
        ProjectContext.preferences.putBoolean("gesture_flg", true);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("Ann", centre.nicknameView.getText().toString());
        assertEquals("13800000015", centre.phoneView.getText().toString());
        // With gesture_flg true the row reads 修改 (change).
        assertEquals("修改", centre.gestureView.getText().toString());
    }

    @Test
    public void croppedGalleryPictureIsUploadedAndKeptAsTheAvatar() throws Exception {
        cloud.login("13800000016");
        Screens.startUploader();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        tap(centre.findViewById(R.id.camera_setting));
        tap(centre.pickerDialog.findViewById(R.id.choosePhoto));
        Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No gallery app runs, so the picked image arrives as a content Uri delivered by hand to
        // the request intent.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Uri out = Screens.crop(centre);
        // The upload finishes off the main thread; the avatar counts as kept only once the profile
        // preference holds the crop's output path.
        until(() -> out.getPath().equals(ProjectContext.preferences.getString("profile")));
    }

    /** A photo taken with the camera goes to the camera as a content Uri, and its crop is uploaded and kept as the avatar. */
    @Test
    public void cameraPhotoGoesOutAsContentUriAndItsCropIsKept() throws Exception {
        cloud.login("13800000028");
        Screens.startUploader();
        // Camera permission is granted up front, so the takePhoto tap leads straight to the
        // capture intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        tap(centre.findViewById(R.id.camera_setting));
        tap(centre.pickerDialog.findViewById(R.id.takePhoto));
        Intent capture = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output must be a content Uri, because Android rejects file Uris passed to another
        // app.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The data is null, as from a camera writing to EXTRA_OUTPUT, so the screen has to take
        // the photo from the Uri it handed out.
        shadowOf(centre).receiveResult(capture, Activity.RESULT_OK, null);
        Uri out = Screens.crop(centre);
        until(() -> out.getPath().equals(ProjectContext.preferences.getString("profile")));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        cloud.login("13800000017");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        tap(centre.findViewById(R.id.tv_logout));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), LoginActivityTest.next(centre).getComponent().getClassName());
        // Logging out clears the session token but leaves the mobile number in place.
        assertEquals("", ProjectContext.preferences.getString("token"));
        assertEquals("13800000017", ProjectContext.preferences.getString("mobile"));
    }
}
