/*
 * Tests the screenshot gallery and its preview against the fake cloud. gallery logs in, adds a
 * camera and has the cloud store two screenshots, coloured 0x3366cc and then 0xcc6633. It opens
 * the gallery once its adapter and list each hold two. One test previews the second shot, saves
 * it, checks the file and deletes it from the preview. The other deletes both in choose mode after
 * confirming. Both then read list/screenshot back from the cloud.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotImageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();
    /**
     * Set by gallery to the cloud's record of the later, 0xcc6633 shot: its id names the saved
     * file and its screen_shot is its download URL.
     */
    private Map<String, Object> shot; // the camera's last screenshot

    /** A camera added to the account that keeps two screenshots in the cloud; its gallery lists them. */
    private ScreenShotImageActivity gallery(String phone, String camera) throws Exception {
        cloud.login(phone);
        cloud.call("addCamera", "device_id", camera, "device_name", "Porch", "device_type", "Q2");
        cloud.cloud.screenshot(camera, 0x3366cc);
        shot = cloud.cloud.screenshot(camera, 0xcc6633);
        ScreenShotImageActivity screen = open(ScreenShotImageActivity.class, "intent_string", camera);
        until(() -> screen.adapter.getItems().size() == 2 && screen.list.size() == 2);
        return screen;
    }

    /** A tapped screenshot opens in the preview at its place, and its save button stores it under Pictures. */
    @Test
    public void aScreenshotIsPreviewedAndSaved() throws Exception {
        ScreenShotImageActivity screen = gallery("13800001871", "CAM-SHOTS");
        // Position 1 holds the later shot, so the preview opens at 2/2.
        screen.recyclerView.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ScreenShotPreviewActivity preview = Robolectric.buildActivity(ScreenShotPreviewActivity.class, next).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.preview_num)).getText().toString());

        ((ViewGroup) preview.adapter.imageViews[1].getParent()).getChildAt(1).performClick();
        // The save goes under Pictures/pic, named with the shot's cloud id and a .png suffix.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic/" + shot.get("id") + ".png");
        byte[] served;
        // The served bytes are read only for their length; the wait ends once the saved file has
        // that many bytes.
        try (InputStream in = new URL(String.valueOf(shot.get("screen_shot"))).openStream()) { served = in.readAllBytes(); }
        until(() -> saved.length() == served.length);
        // Masking with 0xffffff drops the alpha, so only the RGB of the first pixel is compared
        // with the colour the cloud was given.
        assertEquals(0xcc6633, ImageIO.read(saved).getRGB(0, 0) & 0xffffff);
        preview.findViewById(R.id.NavBar_RightText).performClick(); // delete the one shown
        until(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // After the preview deletes the shown shot, the cloud keeps only the earlier 0x3366cc one.
        List<?> left = (List<?>) post("list/screenshot", Map.of("device_id", "CAM-SHOTS")).get("data");
        assertEquals(1, left.size());
        assertEquals(0x3366cc, ImageIO.read(new URL(String.valueOf(((Map<?, ?>) left.get(0)).get("screen_shot")))).getRGB(0, 0) & 0xffffff);
    }

    /** In choose mode an empty selection asks for one; deleting all asks to confirm, then the shots are gone from the cloud and the grid. */
    @Test
    public void chooseModeDeletesTheChosenShotsAfterAsking() throws Exception {
        ScreenShotImageActivity screen = gallery("13800001872", "CAM-CHOOSE");
        // The right nav text turns on choose mode, which shows del_lay.
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertTrue(screen.findViewById(R.id.del_lay).isShown());
        // Delete with nothing chosen only shows the del_image toast.
        screen.findViewById(R.id.del_tv).performClick();
        assertEquals(screen.getString(R.string.del_image), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.all_tv).performClick();
        screen.findViewById(R.id.del_tv).performClick();
        TextView ask = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The confirm message is formatted with the count: 2, after all_tv chose both shots.
        assertEquals(screen.getString(R.string.del_screen_shot, 2), ask.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the grid empties and choose mode ends, hiding del_lay; the cloud then
        // lists no shots.
        until(() -> screen.adapter.getItems().isEmpty() && !screen.findViewById(R.id.del_lay).isShown());
        assertEquals(0, ((List<?>) post("list/screenshot", Map.of("device_id", "CAM-CHOOSE")).get("data")).size());
    }
}
