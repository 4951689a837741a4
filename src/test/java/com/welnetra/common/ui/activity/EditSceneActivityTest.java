/*
 * Tests the scene editing screen. A shared helper binds three devices, creates three scenes and
 * opens the middle one with its id and name as extras. Each test then saves or deletes and reads
 * the cloud's scene list back.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** A long-pressed scene lists its devices and the others, saves the devices added and taken out, is renamed or deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditSceneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Three scenes made in AddScene ("Evening lights" with the porch camera and the plug), opened for "Evening lights" as the home page's scene menu does. */
    private EditSceneActivity open() throws Exception {
        cloud.login("13800000103");
        Bound.device(cloud, "CAM-1", "A2");
        Bound.device(cloud, "PLUG-1", "G-C1");
        Bound.device(cloud, "CAM-2", "A2");
        Screens.addScene("Night", 3);
        // The trailing 0 and 1 are expected to put the first two bound devices, CAM-1 and PLUG-1,
        // in this scene. The add list is later checked for them.
        Screens.addScene("Evening lights", 3, 0, 1);
        Screens.addScene("Away", 3);
        // Index 1 relies on the cloud listing scenes in the order they were made.
        Map<String, Object> scene = scenes().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSceneActivity.class)
                .putExtra("intent_string", String.valueOf(scene.get("id"))).putExtra("intent_type", String.valueOf(scene.get("name")));
        return Robolectric.buildActivity(EditSceneActivity.class, intent).setup().get();
    }

    private List<Map<String, Object>> scenes() throws Exception {
        return (List<Map<String, Object>>) cloud.call("getSceneList").get("data");
    }

    @Test
    public void listsTheScenesDevicesAndSavesTheOnesAddedAndTakenOut() throws Exception {
        EditSceneActivity screen = open();
        // The wait needs both lists filled: two devices in the scene and the one left over, CAM-2,
        // in the other list.
        until(() -> screen.addAdapter.getItemCount() == 2 && screen.notAdapter.getItemCount() == 1);
        assertEquals("CAM-1", screen.addAdapter.getData().get(0).getCameraId());
        assertTrue(screen.addAdapter.getData().get(0).isSelected());
        assertEquals("CAM-2", screen.notAdapter.getData().get(0).getCameraId());
        tap(screen.addRecycleView, 0); // the porch camera leaves
        tap(screen.notRecycleView, 0); // the second camera joins
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        // CAM-1 left and CAM-2 joined, so the saved value is a JSON string with the plug first and
        // the newly added camera after it.
        assertEquals("[\"PLUG-1\",\"CAM-2\"]", scenes().get(1).get("add_devices"));
    }

    private static void tap(RecyclerView list, int row) {
        // Layout gives the list its child views. getChildAt counts laid-out children, which match
        // adapter rows here because every row fits in 1000×1000.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(row).performClick();
    }

    @Test
    public void saveRenamesTheScene() throws Exception {
        EditSceneActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("Evening");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        assertEquals("Evening", scenes().get(1).get("name"));
    }

    @Test
    public void deleteRemovesTheScene() throws Exception {
        EditSceneActivity screen = open();
        screen.findViewById(R.id.tv_del_scene).performClick();
        until(screen::isFinishing);
        // Three scenes were made, so one deletion leaves 2.
        assertEquals(2, scenes().size());
    }
}
