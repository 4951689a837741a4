package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import app.device.model.DeviceBean;
import app.frame.core.util.MapUtils;

import standin.cloud.CloudServer;
import standin.host.ShadowTrafficStats;

/**
 * Starts the app under Robolectric, its host here: the cloud server stand-in on port 8780, then the
 * launcher as on a new phone, its consent dialog showing (-Dagree=true taps its agree button), or
 * -Dactivity=class with -Dextras=key=value,...; -Dphone=number logs that user in first by SMS code,
 * and an extra written device:id hands the screen that user's DeviceBean, device:id:type binds that
 * device first, device:id+id... hands a list, room:name that user's room; follows the screens it opens for a few
 * seconds, writes a PNG of the screen it shows (-Dshot, default target/screen.png) and prints its
 * visible texts. A runner, not a test: surefire runs it only when asked (-Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowTrafficStats.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Frames come each 16 ms of the looper's clock, as on a phone: a screen that lays itself out again
        // after every layout (MainActivity's menu) then lets the looper idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        CloudServer server = CloudServer.start(8780);
        System.out.println("cloud stand-in: " + server.url());
        String name = System.getProperty("activity", "com.welnetra.common.ui.activity.SplashActivity");
        Intent intent = new Intent().setClassName("com.welnetra.common", name);
        CloudRule rule = new CloudRule();
        rule.cloud = server;
        if (System.getProperty("phone") != null) System.out.println("logged in: user " + rule.login(System.getProperty("phone")));
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("room:")) { // room:<name>: that user's room as the room list gives it, made first when missing
                String room = value.substring("room:".length());
                if (MapUtils.getMapList(rule.call("list/room", "group_name", room), "data").isEmpty()) rule.call("addRoom", "group_name", room);
                intent.putExtra(key, new HashMap<>(MapUtils.getMapList(rule.call("list/room", "group_name", room), "data").get(0)));
                continue;
            }
            if (!value.startsWith("device:")) {
                intent.putExtra(key, value);
                continue;
            }
            ArrayList<DeviceBean> beans = new ArrayList<>(); // several devices, device:id+id..., go as a list (the camera grid)
            for (String one : value.substring("device:".length()).split("\\+")) {
                String[] device = one.split(":"); // id, or id:type to bind it first as the add-device flow ends
                if (device.length == 2) rule.call("addCamera", "device_id", device[0], "device_name", device[0], "device_type", device[1]);
                for (DeviceBean bean : MapUtils.getBeanList(rule.call("getDeviceList"), "data", DeviceBean.class)) {
                    if (device[0].equals(bean.getCameraId())) beans.add(bean);
                }
            }
            if (value.contains("+")) intent.putExtra(key, beans);
            else if (!beans.isEmpty()) intent.putExtra(key, beans.get(0));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (Boolean.getBoolean("agree") && consent != null && consent.isShowing()) {
            System.out.println("consent dialog: agree");
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        for (int hop = 0; hop < 5; hop++) {
            for (int tick = 0; tick < 30; tick++) { // 3 s of the looper's clock and of this machine's: replies and pictures from other threads land
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (top != null) {
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File shot = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + "  picture: " + shot);
        printTexts(root);
        if (top != null) printTexts(top);
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  text: " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  hint: " + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
