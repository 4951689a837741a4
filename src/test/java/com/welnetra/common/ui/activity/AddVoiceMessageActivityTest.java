/*
 * Tests voice messages for three devices. A text message for a feeder is auditioned and saved, a
 * repeating text message for a lock is edited and saved unchanged, and a recording for a camera is
 * uploaded. A message is created by opening VoiceMessageActivity, choosing text or voice in its
 * popup, and building AddVoiceMessageActivity from the Intent that screen started. Each test saves
 * with the nav bar's right text, waits for the screen to finish, and reads list/voice_message from
 * the cloud. The @After method clears ShadowAudioRecord's source so microphone input from the
 * recording test does not carry into other tests.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.device.api.CloudUploader;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddVoiceMessageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A text message for the feeder is played on it (the cloud speaks it and sends the feeder the file), saved, and listed with its time. */
    @Test
    public void textMessageIsPlayedOnTheFeederAndSaved() throws Exception {
        cloud.login("13800000143");
        // Screens.device builds the feeder FEED-1, which is passed to the list screen as
        // intent_string.
        VoiceMessageActivity messages = Screens.open(VoiceMessageActivity.class, "intent_string", Screens.device("FEED-1", "OD"));
        messages.findViewById(R.id.NavBar_RightFirst).performClick();
        // The popup's tv_text entry starts a text message, while the recording test picks tv_voice
        // instead.
        messages.popupWindow.getContentView().findViewById(R.id.tv_text).performClick();
        AddVoiceMessageActivity screen = Robolectric.buildActivity(AddVoiceMessageActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("Dinner");
        ((EditText) screen.findViewById(R.id.voice_content)).setText("Dinner is ready");
        // camera_audition plays the text on the feeder. playUrl is set only once the cloud
        // answers, so until waits for it to be non-empty.
        screen.findViewById(R.id.camera_audition).performClick();
        until(() -> !screen.playUrl.isEmpty());
        // The play_url command sent to the feeder must carry the same URL that the screen holds.
        assertEquals(screen.playUrl, Screens.sent(cloud, "play_url"));
        // Opening the URL and expecting HTTP 200 checks that the file it points to can be fetched.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(screen.playUrl).openConnection()).getResponseCode());
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> message = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);
        assertEquals("FEED-1", message.get("device_id"));
        assertEquals("Dinner is ready", message.get("content"));
        // msg_type "0" marks the text message, and the recorded message in the last test is saved
        // with "1".
        assertEquals("0", message.get("msg_type"));
        VoiceMessageActivity list = Screens.open(VoiceMessageActivity.class, "intent_string", Screens.device("FEED-1", "OD"));
        androidx.recyclerview.widget.RecyclerView rows = list.recycleList.recyclerView;
        // A fresh list screen loads its rows later, so until waits for exactly one row before the
        // list is laid out.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        // The rows are laid out by hand in a 1080 by 1920 frame so that
        // findViewHolderForAdapterPosition(0) returns a holder.
        rows.layout(0, 0, 1080, 1920);
        // The row's voice_time text must equal the timeText held by the screen that saved the
        // message.
        assertEquals(screen.timeText, ((android.widget.TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voice_time)).getText().toString());
    }

    /** A lock's text message repeating Monday to Saturday, opened from the list and saved unchanged, keeps its days and its date at the cloud. */
    @Test
    public void editedRepeatingMessageKeepsItsDaysAndDate() throws Exception {
        cloud.login("13800009920");
        // Bound.device binds LOCK-1 at the cloud and returns its bean, which is later used to open
        // the list screen.
        app.device.model.DeviceBean lock = Bound.device(cloud, "LOCK-1", "I10M");
        // Screens.newMessage opens a new message for the lock through the tv_text entry.
        AddVoiceMessageActivity screen = Screens.newMessage(lock, R.id.tv_text);
        // member_time_lay starts FamilyMemberActivity for a result. Its first rl_item_layout row
        // is clicked once it appears, and the result is then handed back by hand.
        screen.findViewById(R.id.member_time_lay).performClick();
        android.content.Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        FamilyMemberActivity picker = Robolectric.buildActivity(FamilyMemberActivity.class, toPicker).setup().get();
        until(() -> picker.findViewById(R.id.rl_item_layout) != null);
        picker.findViewById(R.id.rl_item_layout).performClick();
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) screen.findViewById(R.id.voice_content)).setText("Take the keys");
        screen.findViewById(R.id.repeat_switch).performClick(); // every day
        screen.findViewById(R.id.cb_sunday).performClick(); // but Sunday
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        // The record from the first save is kept so it can be compared with the record after the
        // edit.
        Map<?, ?> made = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);

        VoiceMessageActivity list = Screens.open(VoiceMessageActivity.class, "intent_string", lock);
        androidx.recyclerview.widget.RecyclerView rows = list.recycleList.recyclerView;
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Clicking the row's voiceLayout starts the editing screen, which is built from that
        // started Intent.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceLayout).performClick();
        AddVoiceMessageActivity edit = Robolectric.buildActivity(AddVoiceMessageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Saving straight away makes no change, so the days and the date must come back as they
        // were first saved.
        edit.findViewById(R.id.NavBar_RightText).performClick();
        until(edit::isFinishing);
        Map<?, ?> saved = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);
        // Monday to Saturday are stored as "1" to "6".
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", made.get("repeat_weeks"));
        assertEquals(made.get("repeat_weeks"), saved.get("repeat_weeks"));
        // date is compared too, so a save that resets the date fails here.
        assertEquals(made.get("date"), saved.get("date"));
    }

    @After
    public void unplugMicrophone() {
        // clearSource is static on ShadowAudioRecord, so clearing it after each test keeps a
        // source set while recording from reaching the next test.
        ShadowAudioRecord.clearSource();
    }

    /** A voice message recorded for the camera is uploaded and scheduled with its length. */
    @Test
    public void recordedMessageIsUploadedAndSaved() throws Exception {
        // cos.dir is set to a fresh temporary directory before initCloud runs.
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        cloud.login("13800000338");
        // The uploader is initialised after login and before the screen that uploads is opened.
        CloudUploader.getInstance().initCloud(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted on the shadow application before the recording screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceMessageActivity messages = Screens.open(VoiceMessageActivity.class, "intent_string", Screens.device("CAM-1", "A2"));
        messages.findViewById(R.id.NavBar_RightFirst).performClick();
        messages.popupWindow.getContentView().findViewById(R.id.tv_voice).performClick();
        AddVoiceMessageActivity screen = Robolectric.buildActivity(AddVoiceMessageActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();

        // AddPetFeedVoiceActivityTest.record records through iv_voice with the length 6, which is
        // saved below as recording_time 00:06.
        AddPetFeedVoiceActivityTest.record(screen, R.id.iv_voice, 6);
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("Dinner");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> message = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);
        assertEquals("1", message.get("msg_type"));
        assertEquals("00:06", message.get("recording_time"));
        assertEquals("Dinner", message.get("title"));
        // play_url must contain the upload path, which shows the file went through the uploader.
        assertTrue(String.valueOf(message.get("play_url")).contains("/cos/avatars-1250000000/Device/voices/"));
    }
}
