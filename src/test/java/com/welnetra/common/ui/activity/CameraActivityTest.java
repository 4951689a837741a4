/*
 * Drives a full video-message flow. The message screen refuses to save without a member, then the
 * member picker and the date dialog are answered. The camera screen records and confirms a
 * three-second clip, and the saved message is read back from the cloud. The uploader must have its
 * cloud config and the phone's back camera must be registered before the camera screen is built.
 * Results pass between screens by hand: each started-for-result intent is taken from the shadow,
 * and its answer is fed back with receiveResult.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.device.api.CloudUploader;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The phone's back camera. */
    private static void phoneCamera() {
        // Registers camera 0 as back-facing, so the camera screen can find a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Adds a high-quality recording profile for camera 0.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // Grants the camera permission on the application shadow before any camera screen is
        // built.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Records a clip of the seconds given in the camera screen and confirms it; returns the screen. */
    private static CameraActivity recordClip(Intent toCamera, int seconds) throws Exception {
        // setup() runs the lifecycle through resume, so the screen's views exist before the
        // surface callbacks are driven below.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        // Robolectric creates no real surface, so the callbacks registered on the shadow's holder
        // are called by hand.
        SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera.videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) cb.surfaceCreated(holder); // the window shows the preview
        // A long click on the progress ring starts recording, the looper is idled for the clip
        // length, and the ACTION_UP stops it, so the length saved follows the seconds passed: 3
        // gives the 00:03 checked later.
        camera.circleProgress.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        camera.circleProgress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The shadowed recorder leaves the output file empty, so bytes are written to it before
        // the confirm tap.
        Files.write(camera.videoView.getOutputFile().toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // what the camera wrote
        camera.findViewById(R.id.iv_camera).performClick();
        return camera;
    }

    /** A video message for the lock is recorded in the camera screen, uploaded, and saved for the member picked (asked for first) on a date. */
    @Test
    public void recordedVideoMessageIsSaved() throws Exception {
        // Sets the cos.dir system property to a new temp directory before the uploader is
        // initialised.
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        cloud.login("13800000339");
        CloudUploader.getInstance().initCloud(RuntimeEnvironment.getApplication());
        until(() -> CloudUploader.getInstance().cosService != null); // its config has come: an upload before it is dropped
        phoneCamera();
        // This lock is the one the message screen opens for, and its id LOCK-1 is the one the
        // lock_user lookup queries at the end.
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-1", "I10M");
        AddVoiceMessageActivity screen = Screens.newMessage(lock, R.id.tv_video);
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("Welcome");

        screen.findViewById(R.id.NavBar_RightText).performClick(); // saved with no member picked: the user is asked to pick one
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.member_time_lay).performClick(); // the member picker
        // The picker is launched for a result; a real FamilyMemberActivity is built from the
        // captured intent, so it gets the extras the message screen sent.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        FamilyMemberActivity picker = Robolectric.buildActivity(FamilyMemberActivity.class, toPicker).setup().get();
        // The member row appears only once the member list has loaded, so the test waits for it
        // before tapping the first row.
        until(() -> picker.findViewById(R.id.rl_item_layout) != null);
        picker.findViewById(R.id.rl_item_layout).performClick();
        // Feeding the picker's result code and intent back to the message screen is what fills in
        // the member name checked next.
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Mum", ((android.widget.TextView) screen.findViewById(R.id.tv_user)).getText().toString());
        screen.findViewById(R.id.voice_time_lay).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date picker is the latest dialog shown by the tap; tomorrow is set on it and
        // confirmed with the positive button.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        screen.findViewById(R.id.iv_voice).performClick();
        Intent toCamera = shadowOf(screen).getNextStartedActivityForResult().intent;
        CameraActivity camera = recordClip(toCamera, 3);
        // The camera screen finishes on its own after the confirm tap, so the test waits for that
        // before passing its result back.
        until(camera::isFinishing);
        shadowOf(screen).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        // The first listed voice message is read back as the one just saved.
        Map<?, ?> message = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);
        assertEquals("2", message.get("msg_type"));
        assertEquals("00:03", message.get("recording_time"));
        // lock_user_id must equal the id of the first lock user listed for LOCK-1, turned into a
        // string because the message holds it as one.
        assertEquals(String.valueOf(((Map<?, ?>) ((List<?>) cloud.call("list/lock_user", "device_id", "LOCK-1").get("data")).get(0)).get("id")), message.get("lock_user_id"));
        // The play URL must point under Device/videos at the file name the video view gave its
        // output.
        assertTrue(String.valueOf(message.get("play_url")).contains("Device/videos/" + camera.videoView.getFileName()));
        // The saved date is tomorrow at local midnight in whole seconds. Hours, minutes and
        // seconds are zeroed; the milliseconds stay, but the division by 1000 drops them.
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        assertEquals(String.valueOf(tomorrow.getTimeInMillis() / 1000), message.get("date"));
    }
}
