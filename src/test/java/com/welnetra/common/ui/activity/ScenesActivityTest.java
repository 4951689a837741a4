package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.SelectedSceneAdapter;
import app.device.model.DeviceBean;
import app.run.CloudRule;

/** F4: a camera's settings pick the scene it belongs to. */
@RunWith(RobolectricTestRunner.class)
public class ScenesActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void pickedSceneIsSavedForTheCameraAndReturned() throws Exception {
        cloud.login("13800000104");
        Object id = cloud.call("addScene", "name", "Night").get("id");
        DeviceBean camera = new DeviceBean();
        camera.setCameraId("CAM-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenesActivity.class).putExtra("intent_string", camera);
        ScenesActivity screen = Robolectric.buildActivity(ScenesActivity.class, intent).setup().get();
        until(() -> screen.recycleList.getAdapter() instanceof SelectedSceneAdapter);
        screen.recycleList.measure(0, 0);
        screen.recycleList.layout(0, 0, 1000, 1000);
        screen.recycleList.getChildAt(0).findViewById(R.id.rl_scenes).performClick();
        screen.recycleList.measure(0, 0);
        screen.recycleList.layout(0, 0, 1000, 1000);
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(String.valueOf(id), shadowOf(screen).getResultIntent().getStringExtra("id"));
        assertEquals("Night", shadowOf(screen).getResultIntent().getStringExtra("scenesName"));
    }
}
