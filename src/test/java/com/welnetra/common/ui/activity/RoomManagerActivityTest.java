/*
 * Exercises the room manager, the room editor and the icon picker against the fake cloud. Each
 * test logs in with its own phone number, seeds rooms or cameras with cloud.call, opens the
 * manager and waits for the expected row count. It then follows each started intent by building
 * the next screen from it. Results are handed back between screens by hand with receiveResult.
 * Outcomes are checked by reading list/room or list/room_device after the editor finishes.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class RoomManagerActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Lists get no child views until measured and laid out, so this runs before rows are read or
     * clicked, and again after the data changes.
     */
    private static void lay(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Unchecked cast: the data field of the list/room reply is taken to be the rooms as maps, in
     * the cloud's order.
     */
    private List<Map<String, Object>> rooms() throws InterruptedException {
        return (List<Map<String, Object>>) cloud.call("list/room").get("data");
    }

    /** The name of the first room the cloud lists (for a wait). */
    private String firstRoom() {
        // Turns the checked InterruptedException into an unchecked one so the call fits inside the
        // lambda given to until.
        try {
            return String.valueOf(rooms().get(0).get("group_name"));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Built with no extras; the rows load from the cloud after setup, so the wait for exactly rows
     * items comes before the list is laid out for clicks.
     */
    private RoomManagerActivity openManager(int rows) throws InterruptedException {
        RoomManagerActivity manager = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        until(() -> manager.adapter.getItemCount() == rows);
        lay(manager.refreshList.getRecyclerView());
        return manager;
    }

    /** Opens the screen the manager started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the started screen is the expected one; getNextStartedActivity takes the
        // intent off Robolectric's queue, so each started screen can be followed once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A room dragged above another is dropped there, and the cloud keeps the new order. */
    @Test
    public void draggedRoomKeepsItsNewOrder() throws Exception {
        cloud.login("13800000173");
        cloud.call("addRoom", "group_name", "Hall");
        cloud.call("addRoom", "group_name", "Study");
        RoomManagerActivity manager = openManager(2);
        RecyclerView list = manager.refreshList.getRecyclerView();
        assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.room_name)).getText().toString());

        RecyclerView.ViewHolder study = list.findViewHolderForAdapterPosition(1);
        // The drag is replayed with the two calls a drag-and-drop helper makes: onMove moves Study
        // (position 1) above Hall (position 0), and clearView is the drop.
        manager.presenter.onMove(list, study, list.findViewHolderForAdapterPosition(0));
        manager.presenter.clearView(list, study); // dropped

        // Passes only once list/room returns Study first, so the new order has to reach the cloud,
        // not just the adapter.
        until(() -> "Study".equals(firstRoom()));
    }

    /** A new room gets a name, an icon from the cloud's set and the user's device, and the list shows it. */
    @Test
    public void newRoomIsSavedWithItsIconAndDevice() throws Exception {
        cloud.login("13800000174");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2");
        RoomManagerActivity manager = openManager(0);
        manager.findViewById(R.id.NavBar_RightFirst).performClick();
        RoomEditActivity edit = next(manager, RoomEditActivity.class);
        RecyclerView devices = edit.refreshList.getRecyclerView();
        // CAM-1 is the user's only device, so the editor offers exactly one.
        until(() -> edit.roomAdapter.getData().size() == 1);
        ((EntryView) edit.findViewById(R.id.ev_room_name)).setEditText("Study");

        edit.findViewById(R.id.rl_icon).performClick();
        RoomIconActivity icons = next(edit, RoomIconActivity.class);
        // The picker must list all eight icons before its rows are laid out and read.
        until(() -> icons.iconAdapter.getItemCount() == 8);
        lay(icons.iconList);
        Set<Integer> colours = new HashSet<>(); // each icon shows its own picture: eight opaque colours
        for (int i = 0; i < 8; i++) {
            ImageView icon = icons.iconList.getChildAt(i).findViewById(R.id.iv_icon);
            // Waits per icon until its drawable is a bitmap not created from a resource id (-1),
            // that is, a loaded picture rather than an app drawable.
            until(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);
            Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // The centre pixel stands for each picture; full alpha plus eight distinct values
            // shows every row shows its own loaded image.
            int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            assertEquals(0xFF, Color.alpha(pixel));
            colours.add(pixel);
        }
        assertEquals(8, colours.size());
        icons.iconList.getChildAt(1).performClick();
        // The picker's result, with its icon_url, is delivered to the editor for the intent the
        // editor started.
        shadowOf(edit).receiveResult(icons.getIntent(), shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());

        lay(devices);
        devices.getChildAt(0).performClick();
        edit.findViewById(R.id.NavBar_RightText).performClick();
        // The editor finishing marks the save as done, so the cloud is read only after it.
        until(edit::isFinishing);

        Map<String, Object> room = rooms().get(0);
        assertEquals("Study", room.get("group_name"));
        // The room's pic must be the icon_url the picker returned for row 1. A group_device_cnt of
        // 1 shows CAM-1 was selected.
        assertEquals(shadowOf(icons).getResultIntent().getStringExtra("icon_url"), room.get("pic"));
        assertEquals(1, room.get("group_device_cnt"));
        // The wait below for one row relies on the manager getting the editor's result here.
        shadowOf(manager).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        until(() -> manager.adapter.getItemCount() == 1);
        lay(manager.refreshList.getRecyclerView());
        assertEquals("Study", ((TextView) manager.refreshList.getRecyclerView().getChildAt(0).findViewById(R.id.room_name)).getText().toString());

        // In a second new room's editor, CAM-1's row names Study, the room that already holds it.
        manager.findViewById(R.id.NavBar_RightFirst).performClick(); // a second room: the device shows in the first
        RoomEditActivity second = next(manager, RoomEditActivity.class);
        until(() -> second.roomAdapter.getData().size() == 1);
        lay(second.refreshList.getRecyclerView());
        assertEquals("Study", ((TextView) second.refreshList.getRecyclerView().getChildAt(0).findViewById(R.id.room_name)).getText().toString());
        lay(manager.refreshList.getRecyclerView());
        // Reopening Study from the manager's first row, its editor marks CAM-1 with is_selected
        // true.
        manager.refreshList.getRecyclerView().getChildAt(0).performClick(); // the first room again: its device is in it
        RoomEditActivity again = next(manager, RoomEditActivity.class);
        until(() -> again.roomAdapter.getData().size() == 1);
        assertEquals(true, again.roomAdapter.getData().get(0).get("is_selected"));
    }

    /** A room opened from the list is deleted after the user confirms. */
    @Test
    public void roomIsDeletedAfterConfirming() throws Exception {
        cloud.login("13800000175");
        cloud.call("addRoom", "group_name", "Hall", "icon", "pic-1");
        RoomManagerActivity manager = openManager(1);
        manager.refreshList.getRecyclerView().getChildAt(0).performClick();
        RoomEditActivity edit = next(manager, RoomEditActivity.class);
        assertEquals("Hall", ((EntryView) edit.findViewById(R.id.ev_room_name)).getEditText());

        edit.findViewById(R.id.tv_delete_devices).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming is what deletes: the editor finishes with RESULT_OK and list/room then
        // returns no rooms.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(0, rooms().size());
    }

    /** Saving a new room needs a name, then an icon; nothing reaches the cloud before. */
    @Test
    public void newRoomNeedsANameAndAnIcon() throws Exception {
        cloud.login("13800000178");
        RoomManagerActivity manager = openManager(0);
        manager.findViewById(R.id.NavBar_RightFirst).performClick();
        RoomEditActivity edit = next(manager, RoomEditActivity.class);
        // Save with an empty name stops at the name toast. The later save, with a name but no
        // icon, stops at the icon toast. Neither attempt leaves a room in the cloud.
        edit.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(edit.getString(R.string.input_room_name_tips), ShadowToast.getTextOfLatestToast());

        ((EntryView) edit.findViewById(R.id.ev_room_name)).setEditText("Study");
        edit.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(edit.getString(R.string.sel_room_icon_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rooms().size());
    }

    /** Editing a room takes a device from another room after asking, and lets go of one of its own. */
    @Test
    public void editedRoomTakesADeviceFromAnotherAndLetsOneGo() throws Exception {
        cloud.login("13800000179");
        cloud.call("addRoom", "group_name", "Hall", "icon", "pic-1");
        cloud.call("addRoom", "group_name", "Study", "icon", "pic-2");
        cloud.call("addCamera", "device_id", "CAM-1", "device_name", "Porch", "device_type", "A2", "scene_name", "Hall");
        cloud.call("addCamera", "device_id", "CAM-2", "device_name", "Desk", "device_type", "A2", "scene_name", "Study");
        RoomManagerActivity manager = openManager(2);
        manager.refreshList.getRecyclerView().getChildAt(1).performClick();
        RoomEditActivity edit = next(manager, RoomEditActivity.class);
        RecyclerView devices = edit.refreshList.getRecyclerView();
        until(() -> edit.roomAdapter.getData().size() == 2);
        lay(devices);

        // The Study editor lists both cameras. Row 0, Porch, belongs to Hall, so tapping it raises
        // a dialog whose positive button accepts the move.
        devices.getChildAt(0).performClick(); // Porch is in the hall: asks first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's click posted, so the list is bound
        // again before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        lay(devices);
        // Row 1 is Desk, already in Study, so tapping it takes it out.
        devices.getChildAt(1).performClick(); // Desk leaves the study
        edit.findViewById(R.id.NavBar_RightText).performClick();
        until(edit::isFinishing);

        // After the save, the test expects the first room_device row to name Study and the second
        // to carry group_id 0.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) cloud.call("list/room_device").get("data");
        assertEquals("Study", rows.get(0).get("group_name"));
        assertEquals(0, rows.get(1).get("group_id"));
    }
}
