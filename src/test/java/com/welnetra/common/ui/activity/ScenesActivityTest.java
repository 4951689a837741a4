/*
 * Follows a camera into a scene across three screens. Two scenes are made on AddScene,
 * CameraSettingsActivity is opened for a camera bound through Bound.device, and its scenes row
 * starts ScenesActivity for a result. The test picks the first scene row, saves and checks the
 * returned scenesName. It then hands that result to the paused settings screen and resumes it.
 * Last, it waits for the row to show the scene and for the cloud's first scene to hold the camera.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.adapter.SelectedSceneAdapter;
import app.run.CloudRule;

/** A camera's settings put it into the scene picked in Scenes, and the scene row names it. */
@RunWith(RobolectricTestRunner.class)
public class ScenesActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * MediaControl is a process-wide singleton the test initialises, so it is released after each
     * run to leave no state for the next test.
     */
    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void pickedSceneTakesTheCameraAndTheRowShowsIt() throws Exception {
        cloud.login("13800000104");
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class)
                .putExtra("intent_bean", Bound.device(cloud, "CAM-1", "A2"));
        // Both scenes expect one device in AddScene's grid, and since no rows are passed none is
        // tapped, so each starts without devices.
        Screens.addScene("Night", 1);
        Screens.addScene("Day", 1);
        ActivityController<CameraSettingsActivity> c = Robolectric.buildActivity(CameraSettingsActivity.class, settings).setup();
        c.get().findViewById(R.id.camera_scenes_lay).performClick();
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The settings screen is paused while ScenesActivity runs and resumed only after the
        // result is handed back, in the order the system uses.
        c.pause();
        ScenesActivity screen = Robolectric.buildActivity(ScenesActivity.class, pick).setup().get();
        // The adapter type is checked too, since the list may carry another adapter before the
        // scenes load.
        until(() -> screen.recycleList.getAdapter() instanceof SelectedSceneAdapter && screen.recycleList.getAdapter().getItemCount() == 2);
        screen.recycleList.measure(0, 0);
        screen.recycleList.layout(0, 0, 1000, 1000);
        screen.recycleList.getChildAt(0).findViewById(R.id.rl_scenes).performClick();
        screen.recycleList.measure(0, 0);
        screen.recycleList.layout(0, 0, 1000, 1000); // the picked row is marked as the list binds again
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Night", shadowOf(screen).getResultIntent().getStringExtra("scenesName"));

        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        c.resume();
        EntryView row = c.get().findViewById(R.id.camera_scenes_lay);
        until(() -> "Night".equals(row.getRightText()));
        List<Map<String, Object>> scenes = (List<Map<String, Object>>) cloud.call("getSceneList").get("data");
        // The first scene, Night, must hold exactly CAM-1, stored as a JSON array string.
        assertEquals("[\"CAM-1\"]", scenes.get(0).get("add_devices"));
    }
}
