package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dzs.projectframe.base.ProjectContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.device.api.ApiClient2;
import app.home.fragment.HomeFragment2;
import app.run.CloudRule;

/** The home screen JsBridge opens: the dashboard (HomeFragment2), the mall and "Mine" tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Logs in, the notify service ready for the home screen. */
    void login(String phone) throws InterruptedException {
        cloud.login(phone);
        bindNotifyService();
    }

    /** The system will hand the home screen the notify service it binds. */
    static void bindNotifyService() {
        Intent intent = new Intent(BaseContext.instance, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().get();
        shadowOf(BaseContext.instance).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BaseContext.instance, NotifyService.class), service.onBind(intent));
    }

    /** Binds a device as the add-device screen does. */
    static void bind(String id, String name, String type) throws InterruptedException {
        bind(id, name, null, type);
    }

    /** Binds a device named in this room (null: none) as the add-device screen does. */
    static void bind(String id, String name, String room, String type) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        ApiClient2.getInstance().addCamera("camera_add", null, id, name, room, null, type, null, null, replies::add);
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
        until(() -> dash.tabLayout.getTabCount() > 0); // the tabs are built when the scenes come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tabs select their page 300 ms after they are built
        return dash;
    }

    /** The dashboard opens on the user's scenes, devices (each card with its room) and one-click scenes. */
    @Test
    public void dashboardShowsScenesDevicesAndOneClickScenes() throws Exception {
        login("13800000161");
        cloud.call("addRoom", "group_name", "Hall");
        bind("CAM-1", "Porch", "Hall", "Q1");
        scene("Night", "CAM-1");
        cloud.call("saveOneClickExecution", "name", "Leave", "icon", "1", "quick", "1");

        HomeFragment2 dash = dashboard();
        until(() -> dash.tabLayout.getTabCount() == 2 && dash.deviceAdapter.getData().size() == 1);
        assertEquals("Night", dash.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Porch", dash.deviceAdapter.getData().get(0).getCameraName());
        assertEquals("Hall", ((TextView) card(dash, 0).findViewById(R.id.tv_device_addr)).getText().toString()); // the card shows its room
        RecyclerView strip = dash.getView().findViewById(R.id.rv_items);
        until(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
    }

    /**
     * Over the device page, the dashboard's + adds a gateway (its catalogue tile, its code scanned, named in a room);
     * the dashboard, closed before its scene list comes back, takes the late reply without a crash, and the device page
     * the app returns to lists the gateway.
     */
    @Test
    public void deviceAddedFromTheDashboardIsListedWhereTheAppReturns() throws Exception {
        login("13800000183");
        cloud.call("addRoom", "group_name", "Hall");
        cloud.cloud.joined("GW-9", "GW", null, null); // the gateway is plugged in and on the network
        shadowOf(BaseContext.instance).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        devices.pause().stop();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        until(() -> home.get().homeFragment.tabLayout.getTabCount() > 0);
        home.get().findViewById(R.id.iv_add_device).performClick();
        DeviceListActivity catalogue = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView types = catalogue.findViewById(R.id.recycler_view_content);
        until(() -> types.getAdapter().getItemCount() > 0);
        DeviceListActivityTest.tap(types, catalogue, "GW");
        DeviceScanCodeActivity scan = Robolectric.buildActivity(DeviceScanCodeActivity.class, shadowOf(catalogue).getNextStartedActivity()).setup().get();
        scan.handleResult(new Result("GW-9", null, null, BarcodeFormat.QR_CODE));
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        SelectedSceneActivity naming = Robolectric.buildActivity(SelectedSceneActivity.class, next[0]).setup().get();
        Screens.confirmInTheRoom(naming, 1, 0, "HallGateway");
        for (int i = 0; i < 500 && !listed("HallGateway"); i++) Thread.sleep(20); // the bind is answered, its reply not yet taken
        synchronized (cloud.cloud) { // the cloud answers nothing more until the dashboard is gone, as on a slow network
            until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the naming returns 100 ms after the bind
                return home.get().isFinishing() && naming.isFinishing();
            });
            home.pause().stop().destroy();
            Thread.sleep(500); // the requests the broadcast sent reach the cloud and wait
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ReflectionHelpers.getField(ApiClient2.getInstance(), "pool");
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) Thread.sleep(20); // answered, the replies wait for the looper
        shadowOf(Looper.getMainLooper()).idle(); // the late replies land
        devices.restart().resume();
        RecyclerView cards = devices.get().findViewById(R.id.recycle_view);
        until(() -> cards.getAdapter().getItemCount() == 2);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        assertEquals("HallGateway", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** Whether the cloud lists the user's device of this name, asked straight (the app's replies wait for the looper). */
    private boolean listed(String name) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.cloud.url() + "/getDeviceList").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + ProjectContext.preferences.getString("token")).getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(name);
    }

    /** The card at this position of the dashboard's device grid. */
    static View card(HomeFragment2 dash, int position) {
        RecyclerView list = dash.recyclerView.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A tap after the last one has been let through the tap guard. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** The plug's card shows it off as the cloud answers; its button switches it on, which a reopened dashboard shows. */
    @Test
    public void plugCardSwitchesThePlugOn() throws Exception {
        login("13800000172");
        bind("PLUG-1", "Desk plug", "C1");
        HomeFragment2 dash = dashboard();
        until(() -> dash.deviceAdapter.getData().size() == 1);
        long[] quiet = {-1, 0}; // the dashboard loads its devices twice, each binding the card and asking the plug again
        until(() -> {
            long asked = cloud.cloud.commands().size();
            if (asked != quiet[0]) {
                quiet[0] = asked;
                quiet[1] = System.currentTimeMillis();
            }
            ImageView now = card(dash, 0).findViewById(R.id.iv_switch);
            return System.currentTimeMillis() - quiet[1] >= 1000 && now.getDrawable() != null; // settled: no question for a second, the answer shown
        });
        ImageView power = card(dash, 0).findViewById(R.id.iv_switch);
        assertEquals(R.drawable.home_btn_power_off, icon(power));

        tap(power);
        until(() -> Long.valueOf(1).equals(Screens.sent(cloud, "power_switch"))); // the switch reaches the plug
        until(() -> icon(power) == R.drawable.home_btn_power_on);
        HomeFragment2 again = dashboard();
        until(() -> again.deviceAdapter.getData().size() == 1);
        ImageView reopened = card(again, 0).findViewById(R.id.iv_switch);
        until(() -> reopened.getDrawable() != null && icon(reopened) == R.drawable.home_btn_power_on);
    }

    /** A scene's tab lists its devices; dragging the scenes into another order saves it and reorders the tabs. */
    @Test
    public void sceneTabListsItsDevicesAndScenesAreReordered() throws Exception {
        login("13800000173");
        bind("CAM-1", "Porch", "G3");
        bind("CAM-2", "Hall", "G3");
        String night = scene("Night", "CAM-1");
        String day = scene("Day", "CAM-2");
        HomeFragment2 dash = dashboard();
        until(() -> dash.tabLayout.getTabCount() == 3 && dash.deviceAdapter.getData().size() == 2);

        dash.tabLayout.getTabAt(2).select();
        until(() -> dash.deviceAdapter.getData().size() == 1);
        assertEquals("Hall", dash.deviceAdapter.getData().get(0).getCameraName());

        tap(dash.getView().findViewById(R.id.iv_grouping));
        RecyclerView scenes = dash.groupController.recyclerView;
        scenes.measure(0, 0);
        scenes.layout(0, 0, 1000, 1000);
        dash.groupController.dismissGuard.onMove(scenes, scenes.findViewHolderForAdapterPosition(0), scenes.findViewHolderForAdapterPosition(1));
        dash.groupController.dismiss();
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the scenes are asked for again 600 ms after the popup closes
            return "Day".equals(String.valueOf(dash.tabLayout.getTabAt(1).getText()));
        });
        List<Map<String, Object>> saved = (List<Map<String, Object>>) cloud.call("getSceneList").get("data");
        assertEquals(List.of(day, night), List.of(String.valueOf(saved.get(0).get("id")), String.valueOf(saved.get(1).get("id"))));
    }

    /** The lock card opens its passwords, made on the add screen: one-off and repeating ones in their tabs, as the rows read them; "clear all" empties both. */
    @Test
    public void lockPasswordsAreListedByKindAndCleared() throws Exception {
        login("13800000174");
        bind("LOCK-1", "Front door", "I10M");
        for (int type : new int[]{0, 2}) {
            AddTempPassActivity add = Screens.open(AddTempPassActivity.class, "intent_bean", "LOCK-1", "ACTION_TYPE", type);
            ((TextView) add.findViewById(R.id.et_pass_input)).setText("13579" + type);
            add.findViewById(R.id.tv_complete).performClick();
            until(add::isFinishing);
        }
        HomeFragment2 dash = dashboard();
        until(() -> dash.deviceAdapter.getData().size() == 1);
        tap(card(dash, 0).findViewById(R.id.iv_switch));
        Intent next = shadowOf(dash.getActivity()).getNextStartedActivity();
        assertEquals(TempPasswordActivity.class.getName(), next.getComponent().getClassName());

        TempPasswordActivity passwords = Robolectric.buildActivity(TempPasswordActivity.class, next).setup().get();
        until(() -> passwords.temporaryPasswordFragment.listAdapter.getData().size() == 1 && passwords.cyclePasswordFragment.adapter.getData().size() == 1);
        View once = passwords.temporaryPasswordFragment.getView(), cycle = passwords.cyclePasswordFragment.getView();
        until(() -> once.findViewById(R.id.tv_valid_time) != null && cycle.findViewById(R.id.tv_valid_time) != null);
        String pass = (String) passwords.temporaryPasswordFragment.listAdapter.getData().get(0).get("pass");
        assertEquals(passwords.getString(R.string.temporary_password_z, pass), ((TextView) once.findViewById(R.id.tv_temp_password)).getText().toString());
        assertTrue(((TextView) once.findViewById(R.id.tv_valid_time)).getText().toString().matches("有效时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 至 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("有效日期：周日 周一 周二 周三 周四 周五 周六 ", ((TextView) cycle.findViewById(R.id.tv_valid_time)).getText().toString());
        passwords.findViewById(R.id.tv_admin).performClick();
        passwords.menuPopup.getContentView().findViewById(R.id.tv_del_password).performClick();
        until(() -> passwords.temporaryPasswordFragment.listAdapter.getData().isEmpty() && passwords.cyclePasswordFragment.adapter.getData().isEmpty());
        assertTrue(((List<?>) cloud.call("list/password", "device_id", "LOCK-1").get("data")).isEmpty());
    }

    /** "Mine" shows the user's name and how many devices the cloud holds, and opens the account screens. */
    @Test
    public void mineShowsTheUserAndTheDeviceCount() throws Exception {
        login("13800000175");
        bind("CAM-1", "Porch", "G3");
        bind("CAM-2", "Hall", "G3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radio_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = home.mineFragment.getView();
        TextView count = mine.findViewById(R.id.tv_device_num);
        until(() -> home.getString(R.string.device_num_tips, "2").equals(count.getText().toString()));
        assertEquals("13800000175", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());

        tap(mine.findViewById(R.id.iv_mine_image));
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(mine.findViewById(R.id.iv_qrcode));
        assertEquals(MyQrCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(mine.findViewById(R.id.ev_device_share));
        assertEquals(ShareActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The account's web pages: device orders, addresses, about us, orders and phone alerts. */
    @Test
    public void minesLinksOpenTheAccountPages() throws Exception {
        login("13800000176");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radio_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = home.mineFragment.getView();
        ApiClient2 api = ApiClient2.getInstance();
        int[] links = {R.id.ev_order, R.id.tv_address, R.id.tv_us, R.id.tv_order, R.id.ev_device_phone_notify};
        String[] pages = {api.deviceOrderUrl, api.addressUrl, api.aboutUsUrl, api.orderUrl + "13800000176", api.phoneNotifyUrl};
        for (int i = 0; i < links.length; i++) {
            tap(mine.findViewById(links[i]));
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("intent_string"));
        }
        MineActivity older = Robolectric.buildActivity(MineActivity.class).setup().get();
        tap(older.findViewById(R.id.tv_us));
        assertEquals(api.usUrl, shadowOf(older).getNextStartedActivity().getStringExtra("intent_string"));
    }

    /** The mall tab shows the mall page, reloaded when the network comes back. */
    @Test
    public void mallTabShowsTheMallAndReloadsOnReconnect() throws Exception {
        login("13800000177");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radio_button_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView mall = home.mallFragment.webView;
        assertEquals(ApiClient2.getInstance().mallUrl, shadowOf(mall).getLastLoadedUrl());
        int reloads = shadowOf(mall).getReloadInvocations();
        for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[]{NetworkInfo.DetailedState.CONNECTED, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.DetailedState.CONNECTED}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(shadowOf(mall).getReloadInvocations() > reloads);
    }
}
