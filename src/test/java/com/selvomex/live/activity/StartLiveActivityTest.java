/*
 * Starts a broadcast from the start-live screen and checks the room it opens. The uploader is
 * first initialised and waited on; the cover then goes through the photo dialog, a gallery result
 * and a crop result fed back with receiveResult, and the test writes the cropped PNG itself at the
 * screen's cropPath, after which the upload sets coverUrl. The feeder comes back from
 * SelectorCameraActivity as extras, the title is typed, and start_live is tapped. The opened
 * room's intent must carry the feeder's id and the title, and the cloud's live list must hold
 * coverUrl as the cover.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.device.api.CloudUploader;
import app.run.CloudRule;

/** A broadcast starts with an uploaded cover, a title and the picked feeder, and opens its live room. */
@RunWith(RobolectricTestRunner.class)
public class StartLiveActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void startsTheBroadcastAndOpensItsRoom() throws Exception {
        // A fresh temporary directory becomes cos.dir before initCloud runs, so each run starts
        // with an empty one.
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        cloud.login("13800000115");
        CloudUploader.getInstance().initCloud(RuntimeEnvironment.getApplication());
        until(() -> CloudUploader.getInstance().cosService != null); // its config has come: an upload before it is dropped
        StartLiveActivity screen = Robolectric.buildActivity(StartLiveActivity.class).setup().get();

        // Cover: gallery, then the crop app writes the cropped picture where it was told.
        screen.findViewById(R.id.ll_add_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery result carries only a content URI; no picture exists behind it, and the
        // picture comes from the crop step.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No crop app runs, so the test writes a 200x200 PNG at the path the screen chose; the
        // crop result below carries no data, so the screen must read the picture from cropPath.
        try (FileOutputStream out = new FileOutputStream(screen.cropPath)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        until(() -> screen.coverUrl != null);

        screen.findViewById(R.id.ev_add_camera).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectorCameraActivity.class.getName(), pick.getComponent().getClassName());
        // FEED-1 given here as DEVICE_ID is expected back later as the room intent's device_id.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DEVICE_ID", "FEED-1").putExtra("DEVICE_NAME", "Feeder"));
        ((EditText) screen.findViewById(R.id.et_title)).setText("Lunch time");
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        // The empty-bodied loop above drops every start recorded so far (gallery, crop, picker),
        // so the start read after this tap is the one it causes.
        screen.findViewById(R.id.start_live).performClick();

        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] room = new Intent[1];
        until(() -> (room[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(LiveRoomActivity.class.getName(), room[0].getComponent().getClassName());
        assertEquals("FEED-1", room[0].getStringExtra("device_id"));
        assertEquals("Lunch time", room[0].getStringExtra("title"));
        // The cover stored with the live must be exactly the URL the upload produced.
        assertEquals(screen.coverUrl, ((List<Map<?, ?>>) cloud.call("getLiveList").get("data")).get(0).get("cover"));
    }
}
