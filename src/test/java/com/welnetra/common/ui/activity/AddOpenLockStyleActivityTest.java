/*
 * Tests enrolment of a new unlock method and the lock push that follows it. startNotifyService
 * brings up the media control and the notify service and binds the service to the app, so messages
 * published on a topic reach open screens. tearDown releases the media control after each test.
 * One test checks the enrolment command and that an UPDATEUSER push opens the name screen for the
 * new method. The other checks that a destroyed screen no longer reacts to that push.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddOpenLockStyleActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @After
    public void tearDown() {
        // Undoes the initialize done in startNotifyService, so each test begins with an
        // uninitialized media control.
        MediaControl.getInstance().unInitialize();
    }

    /** The app's notify service started and bound, as the app does at login, so that pushes reach the screens. */
    static void startNotifyService(BaseContext app) {
        MediaControl.getInstance().initialize(app);
        Intent bind = new Intent(app, NotifyService.class);
        // Robolectric does not create services on bindService, so the service is built here and
        // its binder registered for this intent before the app binds.
        NotifyService service = Robolectric.buildService(NotifyService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, NotifyService.class), service.onBind(bind));
        app.bindNotifyService();
        // Runs the queued bind callbacks on the main looper, so the connection exists before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enrolling a fingerprint asks the lock to add it for the user; the lock's UPDATEUSER push opens AddName for the new method. */
    @Test
    public void fingerprintIsEnrolledThenNamed() throws Exception {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        String userId = cloud.login("13800000801");
        startNotifyService(app);

        AddOpenLockStyleActivity screen = open(AddOpenLockStyleActivity.class, "intent_bean", Bound.device(cloud, "LOCK-ENROL", "I10M"),
                "LOCK_USER_ID", "3", "ACTION_TYPE", 2);
        // The command is sent asynchronously after the screen opens, so the test waits until the
        // cloud has recorded one.
        until(() -> !cloud.cloud.commands().isEmpty());
        Map<?, ?> sent = lastCommand(cloud);
        assertEquals("SET_LOCK_USER_INFO_ADD", sent.get("cmd"));
        // Values are compared as strings because the command may carry them as numbers; user 3
        // comes from LOCK_USER_ID and add_type 2 from ACTION_TYPE.
        assertEquals("3", String.valueOf(sent.get("user_num")));
        assertEquals("2", String.valueOf(sent.get("add_type")));

        // Published on the logged-in user's topic with the -1194 suffix; the payload reports a
        // method with type id 7.
        MediaControl.getInstance().sendMessageToTopic(userId + "-1194",
                "{\"type\":\"UPDATEUSER\",\"data\":{\"update_type\":\"1\",\"type_id\":\"7\"}}");
        // A one-element array lets the lambda keep the intent it found for the checks below.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AddNameActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("7", next[0].getStringExtra("STYLE_TYPE_ID"));
        assertEquals("3", next[0].getStringExtra("user_id"));
        // The enrol screen finishes as it hands over to the name screen.
        assertTrue(screen.isFinishing());
    }

    /** A screen that was left before the lock's push no longer reacts to it; only the open one goes on to AddName. */
    @Test
    public void leftScreenIgnoresTheLocksPush() throws Exception {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        String userId = cloud.login("13800009902");
        startNotifyService(app);
        Intent enrol = new Intent(app, AddOpenLockStyleActivity.class).putExtra("intent_bean", Bound.device(cloud, "LOCK-LEFT", "I10M"))
                .putExtra("LOCK_USER_ID", "3").putExtra("ACTION_TYPE", 2);
        // This first screen goes through its whole lifecycle to destroy before the push is sent.
        Robolectric.buildActivity(AddOpenLockStyleActivity.class, enrol).setup().pause().stop().destroy();
        // Built from the same intent, this screen stays open and is the one expected to handle the
        // push.
        AddOpenLockStyleActivity screen = Robolectric.buildActivity(AddOpenLockStyleActivity.class, enrol).setup().get();

        MediaControl.getInstance().sendMessageToTopic(userId + "-1194",
                "{\"type\":\"UPDATEUSER\",\"data\":{\"update_type\":\"1\",\"type_id\":\"7\"}}");
        // Waits until the open screen has reacted, then runs any remaining queued work before
        // checking the app.
        until(() -> shadowOf(screen).getNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // No further start is recorded on the application, so the destroyed screen started nothing
        // in response to the push.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
