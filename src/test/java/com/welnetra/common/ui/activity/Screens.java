package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.model.DeviceBean;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

/** What the screen tests share: open a screen as its caller does, pick an action, flip an EntryView switch, read the cloud, start the uploader, crop a picture. */
final class Screens {
    private Screens() {
    }

    static DeviceBean device(String id, String type) {
        DeviceBean d = new DeviceBean();
        d.setCameraId(id);
        d.setTypeId(type);
        return d;
    }

    /** Starts the screen with the extras given as name/value pairs. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) v);
            else intent.putExtra((String) extras[i], (Serializable) v);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Names the device on SelectedScene in the account's one room, as a user does, and waits for the bind to close the screen. */
    static void nameInTheRoom(SelectedSceneActivity naming, String name) throws InterruptedException {
        nameInTheRoom(naming, 1, 0, name);
    }

    /** Names the device on SelectedScene in the room at this row (once roomsShown are listed) and waits for the bind to close the screen. */
    static void nameInTheRoom(SelectedSceneActivity naming, int roomsShown, int row, String name) throws InterruptedException {
        confirmInTheRoom(naming, roomsShown, row, name);
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen closes 100 ms after the bind
            return naming.isFinishing();
        });
    }

    /** On SelectedScene, picks the room at this row (once roomsShown are listed), types the name and confirms. */
    static void confirmInTheRoom(SelectedSceneActivity naming, int roomsShown, int row, String name) throws InterruptedException {
        RecyclerView rooms = naming.findViewById(R.id.recycle_view);
        until(() -> rooms.getAdapter().getItemCount() == roomsShown);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1080, 1920);
        rooms.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.scene_name).performClick();
        ((EditText) naming.findViewById(R.id.et_device_name)).setText(name);
        naming.findViewById(R.id.WDevice_GLW).performClick();
    }

    /**
     * Picks an action as a user does: the screen's "add task", in AddTask the device at deviceRow (once devicesShown
     * are listed), in AddSubtask its action at actionRow (once actionsShown are listed), handed back to the screen.
     */
    static void pickAction(ActivityController<? extends Activity> c, int devicesShown, int deviceRow, int actionsShown, int actionRow) throws InterruptedException {
        c.get().findViewById(R.id.tv_add_task).performClick();
        AddTaskActivity devices = Robolectric.buildActivity(AddTaskActivity.class, shadowOf(c.get()).getNextStartedActivityForResult().intent).setup().get();
        until(() -> devices.taskList.getAdapter() != null && devices.taskList.getAdapter().getItemCount() == devicesShown);
        addButton(devices.taskList, deviceRow).performClick();
        AddSubtaskActivity actions = Robolectric.buildActivity(AddSubtaskActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        until(() -> actions.recycleView.getAdapter() != null && actions.recycleView.getAdapter().getItemCount() == actionsShown);
        addButton(actions.recycleView, actionRow).performClick();
        c.newIntent(shadowOf(actions).getNextStartedActivity());
    }

    /** Makes a scene in AddScene as a user does: the devices at these rows of its grid (once devicesShown are listed) and its name, saved. */
    static void addScene(String name, int devicesShown, int... rows) throws InterruptedException {
        AddSceneActivity screen = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        RecyclerView grid = screen.recyclerView.recyclerView;
        until(() -> screen.sceneAdapter.getItemCount() == devicesShown);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        for (int row : rows) grid.getChildAt(row).performClick();
        ((EditText) screen.findViewById(R.id.et_device_name)).setText(name);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
    }

    /** The add button of a picker list's row, the list laid out. */
    private static View addButton(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(index).findViewById(R.id.add_item);
    }

    /** The cloud uploader set up as the start-up service does it (a previous test's uploader forgotten). */
    static void startUploader() throws InterruptedException {
        CloudUploader.instance = null;
        CloudUploader.getInstance().initCloud(RuntimeEnvironment.getApplication());
        until(() -> CloudUploader.getInstance().cosService != null);
    }

    /** The system's crop that the screen started: it writes its picture where it was asked to and reports done; returns that place. */
    static Uri crop(Activity screen) throws IOException {
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        return out;
    }

    /** Forgets the last tap the app's guards saw (CloudRule does so before each test). */
    static void forgetTaps() throws ReflectiveOperationException {
        CloudRule.forgetTaps();
    }

    /** Taps the switch of an EntryView. */
    static void flip(View entry) {
        ((ViewGroup) entry).getChildAt(6).performClick();
    }

    /** The last command the cloud passed to a device. */
    static Map<?, ?> lastCommand(CloudRule cloud) {
        List<Map<String, Object>> all = cloud.cloud.commands();
        return (Map<?, ?>) all.get(all.size() - 1).get("command");
    }

    /** The value of key in the last command the cloud passed to a device that set it, else null. */
    static Object sent(CloudRule cloud, String key) {
        Object value = null;
        for (Map<String, Object> c : cloud.cloud.commands()) {
            Map<?, ?> command = (Map<?, ?>) c.get("command");
            if (command.containsKey(key)) value = command.get(key);
        }
        return value;
    }

    /** Posts one call to the cloud as the logged-in user and returns its reply. */
    static Map<String, Object> post(String path, Map<String, Object> params) throws InterruptedException {
        List<ApiResponse> replies = new ArrayList<>();
        ApiClient2.getInstance().request("T", path, params, null, false, false, false, replies::add);
        until(() -> replies.size() == 1);
        return replies.get(0).getResultMap();
    }

    /**
     * Adds the lock's first member as a user does: the family list's add opens the admin's add screen, the lock numbers the
     * new user, its name is typed in AddName and saved; back on the list once it lists the member.
     */
    static void addMember(DeviceBean lock, String name) throws InterruptedException {
        FamilyMemberActivity list = open(FamilyMemberActivity.class, "intent_bean", lock);
        list.findViewById(R.id.tv_add_member).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class, add).setup().get();
        until(() -> !((com.welnetra.common.widget.EntryView) member.findViewById(R.id.ev_user_id)).getRightText().isEmpty());
        member.findViewById(R.id.ev_nick_name).performClick();
        Intent naming = shadowOf(member).getNextStartedActivityForResult().intent;
        AddNameActivity screen = Robolectric.buildActivity(AddNameActivity.class, naming).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        shadowOf(member).receiveResult(naming, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        member.findViewById(R.id.NavBar_LeftFirst).performClick();
        shadowOf(list).receiveResult(add, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        until(() -> list.findViewById(R.id.rl_item_layout) != null);
    }

    /** The lock's first member added, then its message list's add menu item (tv_text, tv_video) opens a new message. */
    static AddVoiceMessageActivity newMessage(DeviceBean lock, int item) throws InterruptedException {
        addMember(lock, "Mum");
        VoiceMessageActivity messages = open(VoiceMessageActivity.class, "intent_string", lock);
        messages.findViewById(R.id.NavBar_RightFirst).performClick();
        messages.popupWindow.getContentView().findViewById(item).performClick();
        return Robolectric.buildActivity(AddVoiceMessageActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
    }

    /** A lock bound as the add-device flow ends, its member added and named through the screens, and a go-home plan made on the plan screen: that member, 08:00-18:30, Monday and Friday. */
    static DeviceBean lockWithPlan(CloudRule cloud, String id, String name) throws InterruptedException {
        DeviceBean lock = Bound.device(cloud, id, "I9M");
        addMember(lock, name);
        AddGoHomePlanActivity plan = open(AddGoHomePlanActivity.class, "intent_bean", lock);
        until(() -> name.equals(((com.welnetra.common.widget.EntryView) plan.findViewById(R.id.ev_members)).getRightText()));
        pickTime(plan, R.id.ev_start_time, 8, 0);
        pickTime(plan, R.id.ev_end_time, 18, 30);
        for (int day : new int[]{0, 2, 3, 4, 6}) plan.findViewById(plan.dayCheckBoxIds[day]).performClick();
        plan.findViewById(R.id.NavBar_RightText).performClick();
        until(plan::isFinishing);
        return lock;
    }

    /** Picks a time on the entry's time picker as a user does. */
    static void pickTime(Activity screen, int entry, int hour, int minute) {
        screen.findViewById(entry).performClick();
        app.dialog.TimePickerDialog picker = (app.dialog.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.hourLoop.setCurrentPosition(hour);
        picker.minuteLoop.setCurrentPosition(minute);
        picker.findViewById(R.id.btn_done).performClick();
    }
}
