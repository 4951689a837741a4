/*
 * Runs BrowserActivity against the cloud the test runs, in two tests. The first opens a path that
 * is loaded under ApiClient2's baseUrl; the nav bar's back button, with no page history, loads
 * sourceReturn() and finishes with RESULT_OK. The second binds NotifyService by hand and sends a
 * DEVICECHANGE message on the user's topic. That message reaches the open page as deviceNotify
 * with the message inlined as its argument.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import com.welnetra.common.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.api.ApiClient2;
import app.run.CloudRule;

/** A page path opens under the server's address, and back with no history hands the page sourceReturn(). Device changes reach the page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Undoes the MediaControl.initialize of the device-change test, so the next test does not
        // start with it already set up.
        MediaControl.getInstance().unInitialize();
    }

    @Test
    public void relativePageLoadsUnderTheServerAndBackClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("intent_string", "/web/about").putExtra("IS_SCREAM", false);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // "/web/about" is added to baseUrl as it is, so the loaded URL is exactly baseUrl followed
        // by the path.
        assertEquals(ApiClient2.getInstance().baseUrl + "/web/about", shadowOf(browser.webView).getLastLoadedUrl());

        browser.findViewById(R.id.NavBar_LeftFirst).performClick();
        // Back with no history loads the sourceReturn script rather than going back a page, and
        // then closes the screen.
        assertEquals("javascript:sourceReturn()", shadowOf(browser.webView).getLastLoadedUrl());
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void deviceChangeOnTheUserTopicIsHandedToThePage() throws Exception {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        MediaControl.getInstance().initialize(app);
        String userId = cloud.login("13800000119");
        Intent bind = new Intent(app, NotifyService.class);
        NotifyService service = Robolectric.buildService(NotifyService.class, bind).create().get();
        // Robolectric does not bind services by itself, so the shadow application is told to
        // answer this intent with the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NotifyService.class), service.onBind(bind));
        app.bindNotifyService();
        // Idling the main looper delivers the service-connection callback before the page opens
        // and the message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = new Intent(app, BrowserActivity.class).putExtra("intent_string", "/web/device?type=GK2");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();

        String change = "{\"type\":\"DEVICECHANGE\",\"device_id\":\"SW-1\"}";
        // The topic is the logged-in user's id with the fixed suffix "-1194"; the JSON is sent as
        // it is.
        MediaControl.getInstance().sendMessageToTopic(userId + "-1194", change);
        // The message is handed to the page on the main looper, so it is idled before the last
        // loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:deviceNotify(" + change + ")", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
