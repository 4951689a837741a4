/*
 * Checks that the camera cloud-storage screen loads the cloud service URL into its web view and
 * finishes once a payment-success event is posted.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.api.ApiClient2;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class CameraCouldServiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The camera's cloud-storage page loads the cloud service page and closes when payment succeeds. */
    @Test
    public void cloudPageClosesOnPaySuccess() throws Exception {
        cloud.login("13800000804");
        CameraCouldServiceActivity screen = open(CameraCouldServiceActivity.class, "intent_bean", Bound.device(cloud, "CAM-CLOUD", "A2"), "intent_type", "2");
        String loaded = shadowOf((WebView) screen.findViewById(R.id.custom_web)).getLastLoadedUrl();
        // Only the ending of the loaded URL must match cloudUrl, and the URL is passed as the
        // message, so a failure shows what was loaded.
        assertTrue(loaded, loaded.endsWith(ApiClient2.getInstance().cloudUrl));
        assertFalse(screen.isFinishing());
        ApiResponse paid = new ApiResponse();
        // The event is told apart by its task id pay_succ. Finishing is checked only after the
        // main looper is idled, so the posted event has been delivered to the screen.
        paid.setTaskId("pay_succ");
        ProjectContext.instance.postEvent(paid);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
