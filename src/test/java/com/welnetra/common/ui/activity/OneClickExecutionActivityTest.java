package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.home.fragment.AutomationFragment;
import app.home.fragment.HomeFragment2;
import app.run.CloudRule;

/** A new one-click scene gets its name, the icon picked in Icon and the plug's action picked in AddTask and AddSubtask, and runs. */
@RunWith(RobolectricTestRunner.class)
public class OneClickExecutionActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Lays the list out and returns its row's view. */
    private static TextView row(RecyclerView list, int index, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(index).findViewById(id);
    }

    @Test
    public void savesTheNamedSceneWithItsAction() throws Exception {
        cloud.login("13800000105");
        cloud.call("addDevice", "device_id", "PLUG-1", "gateway_id", "GW-1", "device_type", "G-C1", "device_name", "Plug");
        cloud.call("saveTimeTask", "name", "Wake", "trigger_time", "07:00", "switch", "1");
        ActivityController<OneClickExecutionActivity> c = Robolectric.buildActivity(OneClickExecutionActivity.class).setup();
        OneClickExecutionActivity screen = c.get();
        until(() -> screen.quickCount != null);
        // The action picker lists the plug (not the timed task), then the plug's actions.
        screen.findViewById(R.id.tv_add_task).performClick();
        AddTaskActivity devices = Robolectric.buildActivity(AddTaskActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        until(() -> devices.taskList.getAdapter() != null && devices.taskList.getAdapter().getItemCount() == 1);
        assertEquals("Plug", row(devices.taskList, 0, R.id.tv_device_name).getText().toString());
        row(devices.taskList, 0, R.id.add_item).performClick();
        AddSubtaskActivity actions = Robolectric.buildActivity(AddSubtaskActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        until(() -> actions.recycleView.getAdapter() != null && actions.recycleView.getAdapter().getItemCount() == 2);
        assertEquals("On", row(actions.recycleView, 0, R.id.tv_device_name).getText().toString());
        row(actions.recycleView, 0, R.id.add_item).performClick();
        c.newIntent(shadowOf(actions).getNextStartedActivity());
        // The icon picked in Icon.
        screen.findViewById(R.id.rl_icon).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        IconActivity icons = Robolectric.buildActivity(IconActivity.class, pick).setup().get();
        icons.iconList.measure(0, 0);
        icons.iconList.layout(0, 0, 1000, 1000);
        icons.iconList.getChildAt(3).findViewById(R.id.ll_icon).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Home");
        Screens.flip(screen.findViewById(R.id.ev_add_btn)); // a shortcut on the home page too
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<String, Object> saved = ((List<Map<String, Object>>) ((Map<String, Object>) cloud.call("getTaskList").get("data")).get("one")).get(0);
        assertEquals("Home", saved.get("name"));
        assertEquals("3", saved.get("icon"));
        assertEquals("1", saved.get("quick"));
        // A scene saved with the shortcut switch untouched is no shortcut on the home page.
        ActivityController<OneClickExecutionActivity> movie = Robolectric.buildActivity(OneClickExecutionActivity.class).setup();
        until(() -> movie.get().quickCount != null);
        CloudRule.forgetTaps(); // the action picker takes a second pick as a user makes it, later
        Screens.pickAction(movie, 1, 0, 2, 0);
        ((EditText) movie.get().findViewById(R.id.et_name)).setText("Movie night");
        movie.get().findViewById(R.id.NavBar_RightText).performClick();
        until(movie.get()::isFinishing);
        // The automation page's one-click row names the plug; the timed tasks are the timed task alone.
        IntelligentActivity automations = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
        automations.findViewById(R.id.fragment_rb_right).performClick();
        AutomationFragment page = automations.linkageFragment;
        until(() -> page.onkeyAdapter.getItemCount() == 2 && page.taskAdapter.getItemCount() == 1);
        assertEquals("Plug", row(page.executeList, 0, R.id.tv_device_name).getText().toString());
        assertEquals("Wake", page.taskAdapter.getData().get(0).get("name"));

        // Go runs the scene, and so does its shortcut on the home page: each time the plug gets its switch as its own screen sends it.
        row(page.executeList, 0, R.id.tv_go_home).performClick();
        until(() -> plugCommands().size() == 1);
        HomeActivityTest.bindNotifyService();
        HomeFragment2 home = HomeActivityTest.dashboard();
        RecyclerView shortcuts = home.getView().findViewById(R.id.rv_items);
        until(() -> shortcuts.getAdapter() != null && shortcuts.getAdapter().getItemCount() > 0);
        assertEquals(1, shortcuts.getAdapter().getItemCount()); // "Home" alone
        shortcuts.measure(0, 0);
        shortcuts.layout(0, 0, 1000, 2000);
        shortcuts.getChildAt(0).findViewById(R.id.link_item).performClick();
        until(() -> plugCommands().size() == 2);
        assertEquals(List.of(Map.of("power_switch", "1"), Map.of("power_switch", "1")), plugCommands());
    }

    /** The commands that set the plug's switch, oldest first (the home page's own queries left out). */
    private List<Object> plugCommands() {
        List<Object> sent = new ArrayList<>();
        for (Map<String, Object> c : cloud.cloud.commands()) {
            if ("PLUG-1".equals(c.get("device_id")) && ((Map<?, ?>) c.get("command")).containsKey("power_switch")) sent.add(c.get("command"));
        }
        return sent;
    }
}
