/*
 * Robolectric tests of the live view's password prompt for a camera whose password differs from
 * the default. The asked helper changes the camera's password, opens the view with watch, stores
 * it in the live field, and returns the AddDeviceDialog after checking its wrong-password hint.
 * Tests then type into the dialog with enter and check playback, the stored password, a toast, or
 * a new prompt.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.dialog.AddDeviceDialog;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPasswordTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Undoes the MediaControl.initialize call made in asked.
        MediaControl.getInstance().unInitialize();
    }

    /** The live view of a camera whose password was changed on the camera, asking for it. */
    private AddDeviceDialog asked(String phone) throws Exception {
        cloud.login(phone);
        // Setting the camera's password away from the default makes the first connection fail,
        // which brings up the prompt.
        MediaNative.camera("CAM-PWD").password = "654321";
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The screen is stored in the live field so the tests can reach it after asked returns.
        live = watch();
        until(() -> ShadowDialog.getLatestDialog() instanceof AddDeviceDialog);
        AddDeviceDialog dialog = (AddDeviceDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hint_text).getVisibility()); // "the password is wrong"
        return dialog;
    }

    private DeviceInfoActivity live;

    /**
     * Forgets earlier taps and opens a fresh live view of the same online camera. It does not wait
     * for playback, because the caller decides what to expect.
     */
    private static DeviceInfoActivity watch() throws Exception {
        Screens.forgetTaps();
        DeviceBean camera = device("CAM-PWD", "Q2");
        camera.setOnline("1");
        return open(DeviceInfoActivity.class, "intent_bean", camera);
    }

    /**
     * Types the text into the dialog's input and presses its next button.
     */
    private static void enter(AddDeviceDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.add_camera_id_edt)).setText(password);
        dialog.findViewById(R.id.add_camera_next_tv).performClick();
    }

    /** The camera's password, typed once, plays the video and is kept for the next time. */
    @Test
    public void typedPasswordPlaysAndIsKept() throws Exception {
        AddDeviceDialog dialog = asked("13800000208");
        enter(dialog, "654321");

        until(() -> live.videoPlayer.getIsPlaying());
        // The stored record is read as a string. A missing record turns into "null", so the wait
        // keeps polling until the saved record contains devicePwd=654321.
        until(() -> String.valueOf(new DevicePwdDao(RuntimeEnvironment.getApplication()).getDevicePwd("CAM-PWD")).contains("devicePwd=654321"));
        assertTrue(!dialog.isShowing());

        // A second live view should use the kept password and play without asking.
        DeviceInfoActivity again = watch();
        until(() -> again.videoPlayer.getIsPlaying()); // no question this time
        Dialog latest = ShadowDialog.getLatestDialog();
        // The only dialog allowed is the earlier one, or one that is not a password prompt.
        assertTrue(latest == dialog || !(latest instanceof AddDeviceDialog));
    }

    /** An empty password is refused on the spot; a wrong one is asked for again. */
    @Test
    public void emptyOrWrongPasswordIsAskedAgain() throws Exception {
        AddDeviceDialog dialog = asked("13800000209");
        // An empty entry shows the pwd_null toast and leaves the same dialog open.
        enter(dialog, "");
        assertEquals(live.getString(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        enter(dialog, "111111");
        // A wrong password brings up a new AddDeviceDialog rather than the first one, and the
        // video stays stopped.
        until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AddDeviceDialog);
        assertTrue(!live.videoPlayer.getIsPlaying());
    }
}
