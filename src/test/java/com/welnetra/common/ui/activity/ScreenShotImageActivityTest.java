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
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.device.api.CloudUploader;
import app.frame.core.ResultCodes;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotImageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Two screenshots of the camera, uploaded as the live view uploads them; the cloud lists them. */
    private ScreenShotImageActivity gallery(String phone, String camera) throws Exception {
        String uid = cloud.login(phone);
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        Screens.startUploader();
        for (int i = 1; i <= 2; i++) {
            File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot-" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            String[] url = new String[1];
            CloudUploader.getInstance().uploadFile("Device/pics/" + shot.getName(), shot.getPath(), r -> url[0] = r == ResultCodes.ResultStatus.SUCCESS ? r.getMessage() : "failed");
            until(() -> url[0] != null);
            cloud.cloud.add(uid, "screenshot", Map.of("device_id", camera, "shot_id", String.valueOf(i), "screen_shot", url[0]));
        }
        ScreenShotImageActivity screen = open(ScreenShotImageActivity.class, "intent_string", camera);
        until(() -> screen.adapter.getItems().size() == 2 && screen.list.size() == 2);
        return screen;
    }

    /** C43: a tapped screenshot opens in the preview at its place, and its save button stores it under Pictures. */
    @Test
    public void aScreenshotIsPreviewedAndSaved() throws Exception {
        ScreenShotImageActivity screen = gallery("13800001871", "CAM-SHOTS");
        screen.recyclerView.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ScreenShotPreviewActivity preview = Robolectric.buildActivity(ScreenShotPreviewActivity.class, next).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.preview_num)).getText().toString());

        ((ViewGroup) preview.adapter.imageViews[1].getParent()).getChildAt(1).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic/shot-2.jpg");
        until(() -> saved.length() > 0);
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot-2.jpg").length(), saved.length());
        preview.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    /** C43: in choose mode an empty selection asks for one; deleting all asks to confirm, and the delete is a stub. */
    @Test
    public void chooseModeAsksBeforeADeleteThatKeepsTheShots() throws Exception {
        ScreenShotImageActivity screen = gallery("13800001872", "CAM-CHOOSE");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertTrue(screen.findViewById(R.id.del_lay).isShown());
        screen.findViewById(R.id.del_tv).performClick();
        assertEquals(screen.getString(R.string.del_image), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.all_tv).performClick();
        screen.findViewById(R.id.del_tv).performClick();
        TextView ask = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.del_screen_shot, 2), ask.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, ((List<?>) post("list/screenshot", Map.of("device_id", "CAM-CHOOSE")).get("data")).size());
    }
}
