/*
 * Exercises the MediaControl singleton against the simulated camera layer. Linking goes through
 * LinkController, with a linked camera reused and then renewed; TF card info is read with the
 * right and a wrong password; topic messages reach a subscriber until it cancels. Each test starts
 * with initialize, which must report success at once, and ends with unInitialize, since the
 * singleton outlives the test instance. Replies come on the main looper, so each step posts its
 * request, idles with settle and only then checks the collected results.
 */
package com.galsania.avlib.basemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.device.api.LinkController;
import core.model.entity.device.TfCardInfo;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.callback.ScreenshotCallback;
import sdk.media.core.model.LinkResult;

@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {

    private final MediaControl media = MediaControl.getInstance();

    /** Collects what a LinkCallback got. */
    private static class Result<T> implements LinkCallback<T> {
        /**
         * Both lists stay empty until the main looper runs the callback, so a check before settle
         * sees nothing.
         */
        final List<T> successes = new ArrayList<>();
        final List<Long> failures = new ArrayList<>();

        @Override
        public void success(T result) {
            successes.add(result);
        }

        @Override
        public void fail(long code, String message) {
            failures.add(code);
        }
    }

    @Before
    public void setUp() {
        // -1 marks that no callback has come yet; the check right after initialize, with no
        // idling, requires the callback to run during the call.
        final long[] init = {-1};
        media.initialize(RuntimeEnvironment.getApplication(), new ScreenshotCallback() {
            @Override
            public void onSuccess() {
                init[0] = 0;
            }

            @Override
            public void onFailure(long code) {
                init[0] = code;
            }
        });
        assertEquals(0, init[0]);
    }

    @After
    public void tearDown() {
        media.unInitialize();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkControllerLinkReachesLinkedStateAndIsReusedUntilRenewed() {
        // The screens link as the logged-in user through LinkController.
        ProjectContext.preferences.putString("user_id", "42");
        Result<LinkResult> first = new Result<>();
        LinkController.getInstance().connectLinkWithCallback("CAM-LINK", first);
        // The reply is not given during the call; it waits for the looper.
        assertTrue(first.successes.isEmpty());
        settle();

        assertEquals(1, first.successes.size());
        LinkResult link = first.successes.get(0);
        assertEquals(LinkResult.Status.SUCCESS, link.getStatus());
        assertNotEquals(0, link.getHandle());
        assertTrue(link.isDirect());

        // A linked device is answered at once with the stored link ...
        Result<LinkResult> again = new Result<>();
        LinkController.getInstance().connectLinkWithCallback("CAM-LINK", again);
        // No settle here: a stored link is handed back during the call itself, as the very same
        // object.
        assertSame(link, again.successes.get(0));

        // ... unless the link is renewed, which gives a new handle.
        Result<LinkResult> forced = new Result<>();
        LinkController.getInstance().startOrUpdateLinkWithCallback("CAM-LINK", forced);
        settle();
        assertEquals(1, forced.successes.size());
        // Renewal replaces the handle, so it differs from the stored link's.
        assertNotEquals(link.getHandle(), forced.successes.get(0).getHandle());
        assertTrue(forced.failures.isEmpty());
    }

    @Test
    public void tfCardInfoReachesCallbackAndWrongPasswordFails() {
        // Sets the simulated camera's card size, which the reply must report back as text.
        MediaNative.camera("CAM-TF").tfTotalMb = 15000;
        Result<TfCardInfo> info = new Result<>();
        media.p2pGetTFInfo("CAM-TF", MediaControl.DEFAULT_DEVICE_PWD, info);
        settle();
        assertEquals(1, info.successes.size());
        assertEquals("1", info.successes.get(0).getTfStatus());
        assertEquals("15000", info.successes.get(0).getTfTotalSize());

        Result<TfCardInfo> wrong = new Result<>();
        media.p2pGetTFInfo("CAM-TF", "000000", wrong);
        settle();
        assertTrue(wrong.successes.isEmpty());
        // A wrong password ends in fail with the code the test expects, and no success.
        assertEquals(Long.valueOf(12306), wrong.failures.get(0));
    }

    @Test
    public void messagePublishedToSubscribedTopicReachesListenerUntilCancelled() {
        List<String> got = new ArrayList<>();
        // The topic is the two arguments joined by a hyphen, so "42-1194" is delivered and
        // "7-1194" is not.
        media.setTopic("42", "1194", got::add);
        media.sendMessageToTopic("42-1194", "{\"type\":\"DOORBELL\"}");
        media.sendMessageToTopic("7-1194", "other user");
        settle();
        assertEquals(1, got.size());
        assertEquals("{\"type\":\"DOORBELL\"}", got.get(0));

        media.cancelTopic();
        media.sendMessageToTopic("42-1194", "late");
        settle();
        assertEquals(1, got.size());
    }
}
