/*
 * Checks that media captured in a camera's live view reaches the album in ProfileActivity: a
 * snapshot on its pictures page and a recorded clip on its videos page, each opening its viewer on
 * tap. The live helper logs in, initialises the MediaControl singleton, opens DeviceInfoActivity
 * on a bound online camera and waits until its player plays. tearDown undoes that initialisation
 * after each test. Simulated time is moved on through the main looper's shadow wherever the
 * recording length matters.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.device.util.FileUtil;
import app.home.fragment.LocalPhotosFragment;
import app.home.fragment.VideosFragment;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Pairs with the initialize in live, so each test initialises the singleton afresh.
        MediaControl.getInstance().unInitialize();
    }

    /** The live view of a bound camera, playing. */
    private DeviceInfoActivity live(String phone, String id) throws Exception {
        cloud.login(phone);
        Screens.forgetTaps();
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        DeviceInfoActivity screen = open(DeviceInfoActivity.class, "intent_bean", Bound.online(cloud, id, "Q2"));
        until(() -> screen.videoPlayer.getIsPlaying());
        return screen;
    }

    /** A snapshot taken in the live view is in the album's pictures, and a tap opens it. */
    @Test
    public void aSnapshotShowsInTheAlbumAndOpens() throws Exception {
        DeviceInfoActivity live = live("13800001801", "CAM-ALBUM");
        live.ctrlNavView.findViewById(R.id.radio_button_0).performClick();
        // The first control button takes the snapshot; the wait holds until a non-empty image file
        // exists at the player's image path.
        until(() -> live.videoPlayer.getImagePath() != null && new File(live.videoPlayer.getImagePath()).length() > 0);

        ProfileActivity album = open(ProfileActivity.class);
        LocalPhotosFragment photos = (LocalPhotosFragment) album.photosFragment;
        assertEquals(2, photos.items.size()); // the day's header and the picture
        // The picture list holds no header, so its first entry is the snapshot just taken.
        assertEquals(live.videoPlayer.getImagePath(), photos.videos.get(0).getUrl());
        Screens.forgetTaps();
        // Adapter position 1 is the picture after the day's header; it maps to index 0 of the
        // picture list, as the intent's index shows.
        photos.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("index", -1));
    }

    /** A clip recorded in the live view is on the videos page, and a tap plays it. */
    @Test
    public void aRecordedClipShowsOnTheVideosPage() throws Exception {
        DeviceInfoActivity live = live("13800001802", "CAM-CLIPS");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        live.ctrlNavView.findViewById(R.id.radio_button_1).performClick();
        // Recording asks for confirmation first; the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Seven simulated seconds pass before the same button is tapped again to stop, giving a
        // clip of 7 s. That matches the 7000 ms media info set below and the 00:07 shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        live.ctrlNavView.findViewById(R.id.radio_button_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (File clip : new File(FileUtil.getDirectory(Environment.DIRECTORY_MOVIES)).listFiles()) { // the host has no decoder: it is told the clip's length
            // MediaInfo takes the duration in milliseconds and a preparation delay, here 0, so the
            // album can read each clip's length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(7000, 0));
        }
        ProfileActivity album = open(ProfileActivity.class);
        assertTrue(album.findViewById(R.id.empty_layout).isShown()); // no pictures yet
        album.findViewById(R.id.profile_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideosFragment videos = (VideosFragment) album.videosFragment;
        // Two rows, as with the pictures: the day's header and the clip, whose thumbnail field
        // holds its formatted length.
        assertEquals(2, videos.videoItems.size());
        assertEquals("00:07", videos.videoBeans.get(0).getThumbnail());
        Screens.forgetTaps();
        videos.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());

        VideoActivity clip = Robolectric.buildActivity(VideoActivity.class, next).setup().get(); // The clip deleted
        clip.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the delete removes the file behind the first video bean, and the player
        // screen closes.
        assertFalse(new File(videos.videoBeans.get(0).getUrl()).exists());
        assertTrue(clip.isFinishing());
    }
}
