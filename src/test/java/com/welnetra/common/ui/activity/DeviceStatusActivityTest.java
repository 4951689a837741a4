/*
 * Tests the status-sync screen reached from camera settings, against the cloud rule. The
 * hallSwitch helper binds switch SW-HALL and names its keys; statusSync starts MediaControl, opens
 * the camera's settings, taps the status-sync entry, builds DeviceStatusActivity from the
 * for-result intent into the screen field, waits for the key list and sync state to load, and lays
 * the list out so its rows have view holders. Tests then tap rows, confirm or save, and check the
 * cloud's queryStatusSync answer or the screen's fields.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusActivityTest {

    /**
     * A fresh cloud session for each test, so the sync records saved by one test do not reach the
     * next.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Pairs with the initialize call in statusSync and runs after every test, including failed
        // ones.
        MediaControl.getInstance().unInitialize();
    }

    /** A switch bound to the account, its keys named as the scene-switch screens name them. */
    private void hallSwitch(String... keyNames) throws InterruptedException {
        cloud.call("addCamera", "device_id", "SW-HALL", "device_name", "Hall switch", "device_type", "GK2");
        // Key sub ids start at one: ("Left", "Right") names sub 1 "Left" and sub 2 "Right". With
        // no names, the switch is bound but its keys are left unnamed.
        for (int i = 0; i < keyNames.length; i++) cloud.call("updateSubName", "device_id", "SW-HALL", "sub_id", String.valueOf(i + 1), "sub_name", keyNames[i]);
    }

    /** Camera settings -> status sync, the list of keys shown. */
    private RecyclerView statusSync(String camera, int keys) throws Exception {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, "intent_bean", device(camera, "Q1P"));
        settings.findViewById(R.id.device_status_sync).performClick();
        // The settings screen starts the status screen for a result, so the intent is taken from
        // the for-result queue; the screen field set here is what the tests read afterwards.
        screen = Robolectric.buildActivity(DeviceStatusActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycler_view)).recyclerView;
        View notSync = screen.findViewById(R.id.tv_not_sync);
        // Either isSynced or a background on the not-synced view shows that the sync state has
        // arrived, not just the key rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == keys
                && (screen.isSynced || notSync.getBackground() != null)); // the keys and whether this one is shared
        // Without measure and layout the list has no view holders, and row would fail on a null
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Set by statusSync and null until it is first called.
     */
    private DeviceStatusActivity screen;

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The camera's state is shared with the hall switch's right key, and the list shows it so next time. */
    @Test
    public void cameraSharesItsStateWithAKey() throws Exception {
        cloud.login("13800000201");
        hallSwitch("Left", "Right");
        RecyclerView keys = statusSync("CAM-SYNC", 2);
        // The row label is the device name followed directly by the key name, with no separator:
        // "Hall switch" + "Right".
        assertEquals("Hall switchRight", ((TextView) row(keys, 1).findViewById(R.id.device_name)).getText().toString());
        // Tapping a row's voice layout selects that key; the nav bar's right text then saves the
        // choice.
        row(keys, 1).findViewById(R.id.voiceLayout).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        assertEquals("1", cloud.call("queryStatusSync", "device_id", "CAM-SYNC").get("sync"));
        Screens.forgetTaps();
        RecyclerView again = statusSync("CAM-SYNC", 2);
        // On reopening, the saved key at position 1 shows its selected mark and the key at
        // position 0 does not.
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.iv_selected).getVisibility());
    }

    /** A key another device shares is taken only after the user confirms. */
    @Test
    public void takenKeyIsConfirmedFirst() throws Exception {
        cloud.login("13800000202");
        hallSwitch();
        // Another camera already shares sub 1, so selecting that key first asks for confirmation.
        cloud.call("saveStatusSync", "device_id", "CAM-OTHER", "target_device_id", "SW-HALL", "target_sub_id", "1"); // as the other camera's screen saved it
        RecyclerView keys = statusSync("CAM-SYNC", 1);
        row(keys, 0).findViewById(R.id.voiceLayout).performClick();
        AlertDialog confirm = (AlertDialog) DialogHelper.getInstance().dialog;
        assertTrue(confirm.isShowing());
        // Nothing is selected until the dialog is confirmed.
        assertFalse(screen.isSynced);

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted to the main looper before the fields are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isSynced);
        assertEquals("SW-HALL", screen.selectedDeviceId);
    }

    /** "Not synced" then save: the camera's key no longer shares its state. */
    @Test
    public void notSyncedUnpairs() throws Exception {
        cloud.login("13800000203");
        hallSwitch("Left");
        // The camera starts out already sharing sub 1, which the screen must load as synced.
        cloud.call("saveStatusSync", "device_id", "CAM-SYNC", "target_device_id", "SW-HALL", "target_sub_id", "1");
        statusSync("CAM-SYNC", 1);
        assertTrue(screen.isSynced); // the cloud says the key is shared
        screen.findViewById(R.id.tv_not_sync).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        // "0" in the sync field is the cloud's record that no key shares the camera's state.
        assertEquals("0", cloud.call("queryStatusSync", "device_id", "CAM-SYNC").get("sync"));
    }
}
