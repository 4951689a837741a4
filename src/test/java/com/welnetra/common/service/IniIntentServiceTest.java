/*
 * Runs the start-up IniIntentService that the application's onCreate started, on the intent it was
 * started with, then waits for its effects. These are a JPush registration ID, the exchange rate
 * in preferences, the application's last result from the start-up data, and an upload client with
 * its cos service. tearDown uninitialises MediaControl and restores the uncaught-exception handler
 * saved before the service replaced it.
 */
package com.welnetra.common.service;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.device.api.CloudUploader;
import app.run.CloudRule;
import cn.jpush.android.api.JPushInterface;

/** The start-up service registers push, fetches start-up data and the exchange rate, and readies uploads. */
@RunWith(RobolectricTestRunner.class)
public class IniIntentServiceTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Bugly's crash handler, which the service installs, would end the test JVM on a later test's thread error. */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        MediaControl.getInstance().unInitialize();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void startUpInitialisesTheServices() throws Exception {
        cloud.login("13800000026");
        CloudUploader.instance = null; // a previous test's uploader
        BaseContext app = BaseContext.instance;
        Intent start = shadowOf(app).getNextStartedService(); // what BaseContext.onCreate started
        assertEquals(IniIntentService.class.getName(), start.getComponent().getClassName());
        // handleIntent runs the service's work for this intent on the test thread.
        Robolectric.buildIntentService(IniIntentService.class, start).create().handleIntent();

        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // Two asynchronous results are awaited together: the rate the test cloud returns and
        // BaseContext's last result, tagged "BaseContext".
        until(() -> "1".equals(ProjectContext.preferences.getString("exchangeRate"))
                && "BaseContext".equals(app.getLastResult().getTaskId()));
        // Ten seconds of looper time lets delayed work the service posted run before the uploader
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The uploader was reset to null above, so a cosService here comes from this start-up.
        until(() -> CloudUploader.getInstance().cosService != null);
    }
}
