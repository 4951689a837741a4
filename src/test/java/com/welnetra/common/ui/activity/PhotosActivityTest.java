/*
 * Adds a photo record for a camera to the fake cloud, opens PhotosActivity on that record and
 * deletes it through the confirm dialog. Success means the screen finishes and the cloud's photo
 * list for the device is empty.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void deletingACloudSnapshotRemovesIt() throws Exception {
        cloud.login("13800000311");
        // The cloud assigns the id and returns it as a Number, so it is narrowed to int before
        // going into the item.
        Object id = post("addPhoto", Map.of("device_id", "CAM-PHOTO", "url", "http://media.example/shot.jpg")).get("id");
        // The item passed as ITEM_DATA carries the same url as the cloud row, so the screen
        // deletes that row.
        java.util.HashMap<String, Object> item = new java.util.HashMap<>(Map.of("id", ((Number) id).intValue(), "url", "http://media.example/shot.jpg"));
        PhotosActivity screen = open(PhotosActivity.class, "intent_bean", device("CAM-PHOTO", "Q2"), "ITEM_DATA", item);
        screen.findViewById(R.id.iv_delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing marks that the delete request returned, so the list check below runs only
        // after it.
        until(screen::isFinishing);
        assertTrue(((List<?>) post("list/photo", Map.of("device_id", "CAM-PHOTO")).get("data")).isEmpty());
    }
}
