/*
 * Drives the add-scene screen under Robolectric through CloudRule. A device is added with the
 * rule, and the screen's grid is waited on, laid out, and its first cell clicked. A name is typed,
 * and the nav bar's right text saves the scene. The saved scene is then read back through the same
 * rule, so the checks cover what reached the cloud and not only screen state.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** A new scene is saved with the devices picked in the grid. */
@RunWith(RobolectricTestRunner.class)
public class AddSceneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void newSceneHoldsThePickedDevice() throws Exception {
        cloud.login("13800000101");
        // The device has to exist before the screen is built, because the grid is only awaited
        // afterwards; until then polls until the adapter holds this one device.
        cloud.call("addDevice", "device_id", "CAM-1", "device_name", "Porch", "device_type", "I9M");
        AddSceneActivity screen = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        RecyclerView grid = screen.recyclerView.recyclerView;
        until(() -> screen.sceneAdapter.getItemCount() == 1);
        // The grid is measured and laid out by hand, because without a layout pass the
        // RecyclerView has no child for getChildAt(0) to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("Night");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        // The result code is polled with until rather than read at once, and only after RESULT_OK
        // is the scene list fetched.
        until(() -> Shadows.shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        List<Map<String, Object>> scenes = (List<Map<String, Object>>) cloud.call("getSceneList").get("data");
        assertEquals("Night", scenes.get(0).get("name"));
        // add_devices comes back as a JSON array string of ids, so the one picked device CAM-1
        // reads as ["CAM-1"].
        assertEquals("[\"CAM-1\"]", scenes.get(0).get("add_devices"));
        assertTrue(screen.isFinishing());
    }
}
