/*
 * Two flows for white-list users on an S50 lock. The first follows the screens in order, from
 * LockSettings to WhiteUser to AddWhiteUser, checking the class of each started intent and passing
 * the lock on as intent_bean. The second picks and crops a photo on AddWhiteUser and waits for the
 * address the upload returns. Both log in to the CloudRule cloud and bind the lock there first.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class WhiteUserActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** LockSettings opens an S50 lock's white list, which lists the lock's rows; its add button opens AddWhiteUser. */
    @Test
    public void lockSettingsOpensTheWhiteList() throws Exception {
        cloud.login("13800000803");
        DeviceBean lock = Bound.device(cloud, "LOCK-WHITE", "S50");
        // The row is seeded through addVoiceMessage with list_type 2; the white list is expected
        // to show exactly this one.
        cloud.call("addVoiceMessage", "device_id", "LOCK-WHITE", "title", "Ann", "content", "Hello Ann", "list_type", "2", "msg_type", "0", "status", "0");
        LockSettingsActivity settings = open(LockSettingsActivity.class, "intent_bean", lock);
        settings.findViewById(R.id.lock_white_user).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WhiteUserActivity.class.getName(), next.getComponent().getClassName());

        // Building from the started intent keeps the extras LockSettings put on it.
        WhiteUserActivity screen = Robolectric.buildActivity(WhiteUserActivity.class, next).setup().get();
        RecyclerView rows = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_list)).recyclerView;
        // The list loads asynchronously, so the add button is pressed only after the seeded row
        // appears.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddWhiteUserActivity.class.getName(), add.getComponent().getClassName());
        // The lock is put on the intent before setup; the test only requires the screen to start
        // without failing.
        Robolectric.buildActivity(AddWhiteUserActivity.class, add.putExtra("intent_bean", lock)).setup();
    }

    /** A white-list user's photo, picked and cropped, is uploaded; the screen keeps the address the upload gives. */
    @Test
    public void whiteUserPhotoIsUploaded() throws Exception {
        cloud.login("13800000811");
        // The uploader is started before the photo is picked, since the crop ends in an upload.
        Screens.startUploader();
        AddWhiteUserActivity screen = open(AddWhiteUserActivity.class, "intent_bean", Bound.device(cloud, "LOCK-WHITE2", "S50"));
        screen.findViewById(R.id.camera_setting).performClick();
        screen.pictureDialog.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the picker with a media content URI as the chosen image.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Screens.crop(screen);
        until(() -> screen.avatarUrl != null);
        // The URL is passed as the message, so a failure shows which address came back; it must
        // begin with the cloud's base URL followed by /cos/.
        assertTrue(screen.avatarUrl, screen.avatarUrl.startsWith(cloud.cloud.url() + "/cos/"));
    }
}
