/*
 * Checks the manifest wiring between the JPush library and the app. Tag and alias results sent
 * through JPushInterface must reach the app's message receiver, seen through the lines it logs
 * under the "JPush" tag. A wake must resolve by intent to JService, whose start broadcasts a wake
 * result that resolves to MyWakedResultReceiver. Both tests resolve through the package manager
 * rather than naming the components, so an intent filter that does not match fails them.
 */
package com.welnetra.common.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welnetra.common.service.JService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JCommonService;

/** JPush reaches the app's receivers and core service through their manifest intent filters. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Alias, tag and tag-check results reach MyJPushMessageReceiver, which hands them to TagAliasHelper. */
    @Test
    public void tagAndAliasResultsReachTagAliasHelper() {
        // The sequence numbers 5, 6 and 7 reappear in the logged results, tying each line to its
        // request.
        JPushInterface.setAlias(app, 5, "user-808");
        JPushInterface.addTags(app, 6, Set.of("home"));
        JPushInterface.checkTagBindState(app, 7, "home");
        // The results are handled on the main looper; idling runs them before the log is read.
        ShadowLooper.idleMainLooper();
        List<String> logged = ShadowLog.getLogsForTag("JPush").stream().map(l -> l.msg).collect(Collectors.toList());
        // The whole log is the failure message of the first assert, to show what was logged
        // instead.
        assertTrue(logged.toString(), logged.contains("alias #5 user-808 succeeded"));
        assertTrue(logged.contains("tags #6 [home] succeeded"));
        assertTrue(logged.contains("check tag #7 home=true succeeded"));
    }

    /** A wake starts the app's JService by JPush's action, and the wake it reports goes to MyWakedResultReceiver. */
    @Test
    public void wakeStartsJServiceAndIsReported() {
        shadowOf(app).clearStartedServices(); // the app's own start-up service
        JCommonService.wake(app);
        Intent start = shadowOf(app).getNextStartedService();
        // Resolving the started intent checks that the manifest sends JPush's action to JService.
        assertEquals(JService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

        // startCommand with flags 0 and start ID 1 runs the start as the system would deliver it.
        Robolectric.buildService(JService.class, start).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is taken as the wake result the service reported.
        Intent wake = sent.get(sent.size() - 1);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(wake, 0);
        assertEquals(MyWakedResultReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // getIntExtra defaults to 0, so a missing type extra reads as 0.
        assertEquals(JCommonService.WAKE_START, wake.getIntExtra("type", 0));
    }
}
