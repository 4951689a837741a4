package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddPetFeedVoiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private AddPetFeedVoiceActivity screen;

    @Before
    public void openFromTheVoiceList() throws Exception {
        cloud.login("13800000337");
        allowRecording();
        PetFeedVoiceActivity voices = Screens.open(PetFeedVoiceActivity.class, "intent_bean", Screens.device("FEED-1", "OD"));
        voices.findViewById(R.id.NavBar_RightFirst).performClick();
        screen = Robolectric.buildActivity(AddPetFeedVoiceActivity.class, shadowOf(voices).getNextStartedActivityForResult().intent).setup().get();
    }

    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** The uploader started (its files kept in a folder of the test's) and the microphone allowed, as on a phone. */
    static void allowRecording() throws Exception {
        System.setProperty("cos.dir", Files.createTempDirectory("cos").toString());
        Screens.startUploader();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Records a six-second call voice of this name from the feeder's voice list (its add button, AddPetFeedVoice), which reloads on return. */
    static void recordVoice(PetFeedVoiceActivity voices, String name) throws Exception {
        voices.findViewById(R.id.NavBar_RightFirst).performClick();
        Intent add = shadowOf(voices).getNextStartedActivityForResult().intent;
        AddPetFeedVoiceActivity screen = Robolectric.buildActivity(AddPetFeedVoiceActivity.class, add).setup().get();
        record(screen, R.id.gif_view, 6);
        ((EntryView) screen.findViewById(R.id.pet_feed_time)).setEditText(name);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        shadowOf(voices).receiveResult(add, shadowOf(screen).getResultCode(), null);
    }

    /**
     * Taps the record button, speaks for the seconds given (the microphone gives silence at the pace of
     * 16 kHz stereo; the recording service times the take by the wall clock), and taps it again.
     */
    static void record(Activity screen, int button, int seconds) throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 64);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        screen.findViewById(R.id.record_audio_time).dispatchWindowVisibilityChanged(View.VISIBLE); // the host does not tell views that their window shows
        screen.findViewById(button).performClick();
        Intent started;
        do started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService(); // the app starts other services too
        while (!PM3RecordingService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<PM3RecordingService> service = Robolectric.buildService(PM3RecordingService.class, started).create().startCommand(0, 1);
        Thread.sleep(seconds * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screen.findViewById(button).performClick();
        service.destroy(); // what stopService does on a phone
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A six-second call voice is recorded, uploaded under Device/voices/ and added to the feeder's voices. */
    @Test
    public void recordedVoiceIsUploadedAndAdded() throws Exception {
        record(screen, R.id.gif_view, 6);
        assertTrue(screen.voiceUrl.endsWith(screen.cacheKey));
        ((EntryView) screen.findViewById(R.id.pet_feed_time)).setEditText("Dinner");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> voice = ((List<Map<?, ?>>) cloud.call("list/feed_voice", "device_id", "FEED-1").get("data")).get(0);
        assertEquals("Dinner", voice.get("name"));
        assertEquals("00:06", voice.get("time"));
        String url = (String) voice.get("audio_url");
        assertTrue(url.contains("Device/voices/" + screen.cacheKey));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("RIFF", new String(in.readNBytes(4)));
        }
    }

    /** The recording service that the system restarts with no intent, after the process was killed, stops without recording. */
    @Test
    public void serviceRestartedWithoutIntentStops() {
        PM3RecordingService service = Robolectric.buildService(PM3RecordingService.class).create().get();
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A take shorter than five seconds is refused, and saving asks for a recording first. */
    @Test
    public void shortTakeIsRefused() throws Exception {
        record(screen, R.id.gif_view, 2);
        assertEquals("", screen.voiceUrl);
        ((EntryView) screen.findViewById(R.id.pet_feed_time)).setEditText("Dinner");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(screen.getString(R.string.before_recoding), ShadowToast.getTextOfLatestToast());
    }
}
