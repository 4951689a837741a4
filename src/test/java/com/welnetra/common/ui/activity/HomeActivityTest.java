package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.home.fragment.HomeFragment2;
import app.run.CloudRule;

/** The home screen JsBridge opens: the dashboard (HomeFragment2), the mall and "Mine" tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Logs in; the system will hand the screen the notify service it binds. */
    void login(String phone) throws InterruptedException {
        cloud.login(phone);
        Intent intent = new Intent(BaseContext.instance, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().get();
        shadowOf(BaseContext.instance).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BaseContext.instance, NotifyService.class), service.onBind(intent));
    }

    /** Binds a device as the add-device screen does. */
    static void bind(String id, String name, String type) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        ApiClient2.getInstance().addCamera("camera_add", null, id, name, null, null, type, null, null, replies::add);
        until(() -> replies.size() == 1);
    }

    /** Saves a scene holding these devices as the add-scene screen does; returns its id. */
    static String scene(String name, String... devices) throws InterruptedException {
        List<Object> ids = new ArrayList<>();
        ApiClient2.getInstance().addScene("EditSceneActivity", name, "", r -> ids.add(r.getResultMap().get("id")));
        until(() -> ids.size() == 1);
        ApiClient2.getInstance().editScene("EditSceneActivity", ids.get(0), null, "", List.of(devices), null, ids::add);
        until(() -> ids.size() == 2);
        return String.valueOf(ids.get(0));
    }

    static HomeFragment2 dashboard() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment2 dash = home.homeFragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tabs select their page 300 ms after they are built
        return dash;
    }

    /** B3: the dashboard opens on the user's scenes, devices and one-click scenes. */
    @Test
    public void dashboardShowsScenesDevicesAndOneClickScenes() throws Exception {
        login("13800000161");
        bind("CAM-1", "Porch", "Q1");
        scene("Night", "CAM-1");
        cloud.call("saveOneClickExecution", "name", "Leave", "icon", "1", "quick", "1");

        HomeFragment2 dash = dashboard();
        until(() -> dash.tabLayout.getTabCount() == 2 && dash.deviceAdapter.getData().size() == 1);
        assertEquals("Night", dash.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Porch", dash.deviceAdapter.getData().get(0).getCameraName());
        RecyclerView strip = dash.getView().findViewById(R.id.rv_items);
        until(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
    }
}
