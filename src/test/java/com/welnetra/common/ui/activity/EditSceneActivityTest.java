package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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

/** F2: a long-pressed scene is renamed or deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditSceneActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private EditSceneActivity open() throws Exception {
        cloud.login("13800000103");
        Object id = cloud.call("addScene", "name", "Night").get("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSceneActivity.class)
                .putExtra("intent_string", String.valueOf(id)).putExtra("intent_type", "Night");
        return Robolectric.buildActivity(EditSceneActivity.class, intent).setup().get();
    }

    private List<Map<String, Object>> scenes() throws Exception {
        return (List<Map<String, Object>>) cloud.call("getSceneList").get("data");
    }

    @Test
    public void saveRenamesTheScene() throws Exception {
        EditSceneActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("Evening");
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        assertEquals("Evening", scenes().get(0).get("name"));
    }

    @Test
    public void deleteRemovesTheScene() throws Exception {
        EditSceneActivity screen = open();
        screen.findViewById(R.id.tv_del_scene).performClick();
        until(screen::isFinishing);
        assertTrue(scenes().isEmpty());
    }
}
