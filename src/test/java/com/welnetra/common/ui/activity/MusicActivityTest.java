/*
 * Robolectric tests that drive the music picker through the real detection-settings screen,
 * against the test cloud held by CloudRule. The helper logs in, binds a camera, opens the settings
 * screen and taps its music row. It then builds the music screen from the intent that tap started,
 * and waits until the cloud's list holds more than one entry. One test taps an entry and checks
 * three things: the cloud's stored settings, the name handed back and the stop command. The other
 * reopens the screen with the same intent and checks that the earlier pick is selected again.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.sent;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The music screen opened from the detection settings of a bound camera, the cloud's lullabies listed. */
    private MusicActivity openFromDetectionSettings(String phone, String camera) throws Exception {
        cloud.login(phone);
        DeviceBean device = Bound.device(cloud, camera, "Q2");
        Screens.forgetTaps();
        // Extras go in as key/value pairs: the bound device under intent_bean and an empty
        // DEFAULT_PLAY_NAME.
        DetectionNotifyActivity settings = open(DetectionNotifyActivity.class, "intent_bean", device, "DEFAULT_PLAY_NAME", "");
        settings.findViewById(R.id.ev_music).performClick();
        // getNextStartedActivity pops the intent the click started, so the music screen is built
        // with exactly the extras the settings screen passed.
        Intent next = shadowOf(settings).getNextStartedActivity();
        MusicActivity screen = Robolectric.buildActivity(MusicActivity.class, next).setup().get();
        // The list arrives from the cloud asynchronously; more than one entry is required because
        // the first test taps position 1.
        until(() -> screen.adapter.getItems().size() > 1);
        return screen;
    }

    /** Tapping a lullaby saves it as the camera's crying music, and leaving hands its name back and stops the music. */
    @Test
    public void choosingALullabySavesItForTheCamera() throws Exception {
        MusicActivity screen = openFromDetectionSettings("13800001831", "CAM-CRY");
        // The item's map supplies the name and url the cloud is expected to store for the camera.
        Map<?, ?> second = (Map<?, ?>) screen.adapter.getItems().get(1);
        // Clicking musicLayout inside the bound view holder runs the adapter's own click handling,
        // as a user tap would.
        screen.listView.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.musicLayout).performClick();
        // The selection is applied after the click returns, so the test waits for the adapter's
        // selected name before reading the cloud.
        until(() -> second.get("name").equals(screen.adapter.getSelectedName()));
        List<?> saved = (List<?>) post("getSettings", Map.of("device_id", "CAM-CRY")).get("data");
        // getSettings answers with a list, and its last entry is taken as the newest saved one.
        Map<?, ?> last = (Map<?, ?>) saved.get(saved.size() - 1);
        assertEquals(second.get("name"), last.get("cry_play_name"));
        assertEquals(second.get("url"), last.get("cry_play_url"));
        assertTrue(String.valueOf(last.get("cry_play_url")).startsWith(cloud.cloud.url())); // a lullaby the cloud serves

        screen.onBackPressed();
        assertEquals(second.get("name"), shadowOf(screen).getResultIntent().getStringExtra("intent_string"));
        // String.valueOf turns a missing value into "null", so the wait keeps polling until a 0
        // arrives, whether sent as a number or as text.
        until(() -> "0".equals(String.valueOf(sent(cloud, "music_control")))); // the stop reaches the camera
    }

    /** The lullaby chosen before is ticked when the list opens again. */
    @Test
    public void theChosenLullabyIsTickedAgain() throws Exception {
        MusicActivity first = openFromDetectionSettings("13800001832", "CAM-CRY2");
        Object name = ((Map<?, ?>) first.adapter.getItems().get(0)).get("name");
        first.listView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.musicLayout).performClick();
        until(() -> name.equals(first.adapter.getSelectedName()));

        // Copying the first screen's intent rebuilds the same extras, so the second screen asks
        // about the same camera.
        Intent again = new Intent(first.getIntent());
        MusicActivity screen = Robolectric.buildActivity(MusicActivity.class, again).setup().get();
        // Both conditions are needed, because the restored selection may land after the list, and
        // asserting on the list alone could read a null name.
        until(() -> screen.adapter.getItems().size() > 1 && screen.adapter.getSelectedName() != null);
        assertEquals(name, screen.adapter.getSelectedName());
    }
}
