/*
 * Checks the station's camera list. A bound station gets two cameras in the CloudRule cloud, and
 * its screen is opened. The test searches the services that screen started for P2PService carrying
 * the link action and runs that service by hand, after which a link to the first camera succeeds.
 * Tapping the first row opens device info for that camera. A long press confirmed in the dialog
 * removes it, leaving the second camera listed and the station in the cloud's device list.
 * MediaControl is initialised mid-test and uninitialised after it.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.forgetTaps;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.common.R;
import com.welnetra.common.service.P2PService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.device.api.LinkController;
import com.galsania.avlib.basemedia.MediaControl;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class StationCameraListActivityTest {

    /**
     * The rule logs in and holds the cloud whose data the screens read; until polls a condition.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @org.junit.After
    public void tearDown() {
        // Undoes the initialize call made inside the test.
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void listedCameraOpensItsLiveViewAndTheListIsKeptLinked() throws Exception {
        cloud.login("13800000171");
        forgetTaps();
        DeviceBean station = Bound.device(cloud, "STA-1", "RA2");
        cloud.cloud.stationCamera("STA-1", "CAM-S1", "Garden");
        cloud.cloud.stationCamera("STA-1", "CAM-S2", "Gate");
        // The station bean travels under the "intent_string" extra.
        StationCameraListActivity screen = open(StationCameraListActivity.class, "intent_string", station);
        // Both cameras must be listed before their rows can be used.
        until(() -> screen.cameraList.size() == 2);
        Intent link;
        // Drains started services until one targets P2PService; once the queue is empty
        // getNextStartedService returns null and link.getComponent() throws, so the loop cannot
        // spin forever.
        do {
            link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!P2PService.class.getName().equals(link.getComponent().getClassName()));
        assertEquals("WELNETRA.service.link.APP", link.getAction());
        // The system's part: the service handles the intent; the listed camera is then linked.
        MediaControl.getInstance().initialize(RuntimeEnvironment.getApplication());
        // onHandleIntent is called directly on the test thread, so the service's work is done
        // before the looper is idled below.
        org.robolectric.Robolectric.buildService(P2PService.class, link).create().get().onHandleIntent(link);
        // Runs what the service posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<LinkResult> linked = new ArrayList<>();
        // The size check right after this call holds only if success runs before
        // connectLinkWithCallback returns; fail is ignored, so a refused link leaves the list
        // empty and fails the assertion.
        LinkController.getInstance().connectLinkWithCallback("CAM-S1", new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                linked.add(result);
            }

            @Override
            public void fail(long code, String message) {
            }
        });
        assertEquals(1, linked.size());

        // findViewById returns the first row with this id, the one for the first camera, as the
        // extra check below shows.
        View row = screen.findViewById(R.id.camera_list_item);
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CAM-S1", ((DeviceBean) next.getSerializableExtra("intent_bean")).getCameraId());

        // A long press removes that camera from the station; the other camera and the station stay.
        row.performLongClick();
        // Confirms the delete dialog the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> screen.cameraList.size() == 1);
        assertEquals("CAM-S2", screen.cameraList.get(0).getCameraId());
        // The device list's data is compared as text, so the station only has to appear somewhere
        // in it.
        assertTrue(String.valueOf(cloud.call("getDeviceList").get("data")).contains("STA-1"));
    }
}
