/*
 * Robolectric tests of the multi-camera grid, run against CloudRule's fake cloud. The grid helper
 * binds each camera with Bound.device, passes the list as the intent_bean extra, and lets the
 * delayed tile start run. The players helper collects the PureVideoPlayer views from playerLayout
 * so each tile can be checked.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.widget.avlib.player.PureVideoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoGridActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Undoes the MediaControl.initialize call made in grid.
        MediaControl.getInstance().unInitialize();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Walks the view tree depth-first and adds players in child order, so the list follows the
     * on-screen order of the tiles. A player's own children are not searched.
     */
    private static void players(View v, List<PureVideoPlayer> found) {
        if (v instanceof PureVideoPlayer) found.add((PureVideoPlayer) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) players(((ViewGroup) v).getChildAt(i), found);
    }

    /**
     * MediaControl must be initialised before the activity opens. Every camera is bound as a "Q2",
     * in the order given.
     */
    private DeviceInfoGridActivity grid(String... cameras) throws Exception {
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        ArrayList<DeviceBean> list = new ArrayList<>();
        for (String id : cameras) list.add(Bound.device(cloud, id, "Q2"));
        DeviceInfoGridActivity screen = open(DeviceInfoGridActivity.class, "intent_bean", list);
        later(); // the grid starts its tiles 100 ms after it opens
        return screen;
    }

    /** Every bound camera plays live in its own tile of the grid. */
    @Test
    public void eachCameraPlaysInItsTile() throws Exception {
        cloud.login("13800001851");
        DeviceInfoGridActivity screen = grid("CAM-G1", "CAM-G2", "CAM-G3");
        List<PureVideoPlayer> tiles = new ArrayList<>();
        // The tiles are collected once, after the one-second wait in grid, and the test then waits
        // until all three are playing.
        players(screen.playerLayout, tiles);
        later();
        until(() -> tiles.size() == 3 && tiles.stream().allMatch(PureVideoPlayer::getIsPlaying));
        // Depth-first collection keeps the intent order, so the second tile belongs to CAM-G2.
        assertEquals("CAM-G2", tiles.get(1).getCamera().getCameraId());
    }

    /** A camera whose password was changed asks for it in its tile, and plays once it is given. */
    @Test
    public void aChangedPasswordIsAskedForInTheTile() throws Exception {
        cloud.login("13800001852");
        // The camera's password is changed, so the default password fails.
        com.galsania.avlib.basemedia.MediaNative.camera("CAM-GPWD").password = "654321"; // the camera's own password, changed
        // A password record for CAM-GPWD is also stored locally before the grid opens. The grid is
        // still expected to show its password dialog.
        new DevicePwdDao(RuntimeEnvironment.getApplication()).saveDevicePwd("", "CAM-GPWD", "654321", 1); // changed in the live view
        DeviceInfoGridActivity screen = grid("CAM-GPWD");
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(com.welnetra.common.R.id.add_camera_id_edt)).setText("654321");
        ask.findViewById(com.welnetra.common.R.id.add_camera_next_tv).performClick();
        later();
        List<PureVideoPlayer> tiles = new ArrayList<>();
        players(screen.playerLayout, tiles);
        until(() -> tiles.get(0).getIsPlaying());
        assertTrue(screen.pwdList.containsKey("CAM-GPWD"));
    }
}
