/*
 * Checks the time zone picker. In the first test, the time zone row of the camera settings screen
 * starts TimeZoneActivity for a result. Picking the second row finishes it with a zoneName that
 * heads that row's text. Handing the result back puts that name on the settings row, and a
 * reopened picker marks the second row and not the first. In the second test, the cloud session
 * ends before a zone is tapped, so a "Please log in" toast appears and the screen stays open.
 * zones waits for list items and lays the list out so view holders exist. tearDown uninitialises
 * the media layer.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    /** The zone list the settings screen opens, with its first page laid out. */
    private static RecyclerView zones(TimeZoneActivity screen) throws InterruptedException {
        // The cast confirms the view is a UniversalRecycleView, while the helper works with it as
        // a plain RecyclerView.
        RecyclerView list = (UniversalRecycleView) screen.findViewById(R.id.time_zone_lv);
        // Layout is pointless before the adapter has rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // An explicit layout in a 1080×1920 box creates view holders for the rows that fit;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Camera settings -> time zone: the picked city goes to the camera and back to the settings row. */
    @Test
    public void pickedZoneIsSetOnTheCamera() throws Exception {
        cloud.login("13800000192");
        // Initialised for the camera settings screen and undone in tearDown.
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, "intent_bean", device("CAM-TZ", "Q1P"));
        settings.findViewById(R.id.camera_settings_timezone_lay).performClick();
        // The recorded intent is reused to build both pickers and to deliver the result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        TimeZoneActivity screen = Robolectric.buildActivity(TimeZoneActivity.class, pick).setup().get();
        RecyclerView list = zones(screen);
        // Position 1 is picked so that the later mark check can tell it apart from position 0.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String shown = ((TextView) row.findViewById(R.id.zoneName)).getText().toString();
        row.findViewById(R.id.zoneLayout).performClick();

        until(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        // A row's text is the zone name, two spaces, then "GMT" and its offset, so the result's
        // name must be everything before those two spaces.
        assertTrue(shown.startsWith(result.getStringExtra("zoneName") + "  GMT"));
        // Hands the picker's result to the settings screen as if it had returned RESULT_OK.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);
        EntryView entry = settings.findViewById(R.id.camera_settings_timezone_lay);
        assertEquals(result.getStringExtra("zoneName"), entry.getRightText());

        TimeZoneActivity again = Robolectric.buildActivity(TimeZoneActivity.class, pick).setup().get(); // the camera now holds it
        RecyclerView marked = zones(again);
        // The picked row shows its mark and the first row hides it.
        assertEquals(View.VISIBLE, marked.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chooseIv).getVisibility());
        assertEquals(View.GONE, marked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chooseIv).getVisibility());
    }

    /** A refused setting (the session ended meanwhile) is shown and the screen stays open. */
    @Test
    public void refusedZoneKeepsTheScreen() throws Exception {
        cloud.login("13800000193");
        TimeZoneActivity screen = open(TimeZoneActivity.class, "intent_string", "CAM-TZ");
        RecyclerView list = zones(screen);
        // The session ends after the list has loaded, so the list is shown but setting a zone is
        // refused.
        cloud.call("postLogout");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.zoneLayout).performClick();

        // Waits for any toast before reading its text.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
